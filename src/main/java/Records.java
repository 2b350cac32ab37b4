import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The five best local scores, best first, and the saved player details "name::email::country::".
 * Both are kept in record 1 of one record store and read back when the game starts.
 */
final class Records
{
  int[] topScores = new int[5];
  String playerInfo = "";

  Records()
  {
    // A missing or unreadable store leaves the defaults.
    try
    {
      RecordStore store = RecordStore.openRecordStore("TaxiRace", true);
      if (store.getNumRecords() > 0)
      {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        for (int i = 0; i < this.topScores.length; i++)
        {
          this.topScores[i] = in.readInt();
        }
        this.playerInfo = in.readUTF();
      }
      store.closeRecordStore();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  final void save()
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for (int i = 0; i < this.topScores.length; i++)
      {
        out.writeInt(this.topScores[i]);
      }
      out.writeUTF(this.playerInfo);
      byte[] record = bytes.toByteArray();

      RecordStore store = RecordStore.openRecordStore("TaxiRace", true);
      if (store.getNumRecords() > 0)
      {
        store.setRecord(1, record, 0, record.length);
      }
      else
      {
        store.addRecord(record, 0, record.length);
      }
      store.closeRecordStore();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}

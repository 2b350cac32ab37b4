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
      RecordStore localRecordStore = RecordStore.openRecordStore("TaxiRace", true);
      if (localRecordStore.getNumRecords() > 0)
      {
        DataInputStream localDataInputStream = new DataInputStream(new ByteArrayInputStream(localRecordStore.getRecord(1)));
        for (int i = 0; i < this.topScores.length; i++)
        {
          this.topScores[i] = localDataInputStream.readInt();
        }
        this.playerInfo = localDataInputStream.readUTF();
      }
      localRecordStore.closeRecordStore();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  final void save()
  {
    try
    {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      for (int i = 0; i < this.topScores.length; i++)
      {
        localDataOutputStream.writeInt(this.topScores[i]);
      }
      localDataOutputStream.writeUTF(this.playerInfo);
      byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();

      RecordStore localRecordStore = RecordStore.openRecordStore("TaxiRace", true);
      if (localRecordStore.getNumRecords() > 0)
      {
        localRecordStore.setRecord(1, arrayOfByte, 0, arrayOfByte.length);
      }
      else
      {
        localRecordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
      }
      localRecordStore.closeRecordStore();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}

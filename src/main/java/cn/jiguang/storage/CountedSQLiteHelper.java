package cn.jiguang.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

/**
 * SQLiteOpenHelper that keeps one readable and one writable database connection open and closes each of them when
 * its use count drops to zero.
 */
public abstract class CountedSQLiteHelper extends SQLiteOpenHelper 
{
  private static final String[] strings;
  // Database connections.
  private volatile SQLiteDatabase writableDb;
  private volatile SQLiteDatabase readableDb;

  // Their access counts.
  private volatile int readCount = 0;
  private volatile int writeCount = 0;

  // Mutexes to synchronize on.
  private final Object writeLock = new Object();
  private final Object readLock = new Object();

  // Used to locate the database file.
  private final Context context;

  // Database version.
  private final int version;

  // Database file.
  private final String name;

  // Database cursor factory, always null.
  private final SQLiteDatabase.CursorFactory factory;

  public CountedSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, null, version);

    this.context = context;
    this.name = name;
    this.version = version;
    this.factory = null;
  }

  /**
   * Opens the database if needed and increments its use count.
   *
   * @param writable indicates if we need a writable database or not.
   *
   * @return true if database is available, otherwise false.
   */
  public final boolean acquire(boolean writable) {
    try {
      if (writable) {
        synchronized (writeLock) {
          getWritableDatabase();
          ++writeCount;
        }
      } else {
        synchronized (readLock) {
          getReadableDatabase();
          ++readCount;
        }
      }
    } catch (Exception e) {
      return false;
    }

    return true;
  }

  /**
   * Call this method after you are done with the database object in order to release it.
   *
   * @param writable indicates if we used a writable database or not.
   */
  public final void release(boolean writable) {
    if (writable) {
      synchronized (writeLock) {
        if (writableDb == null || !writableDb.isOpen() || (--writeCount <= 0)) {
          writeCount = 0;

          if (writableDb != null) {
            writableDb.close();
          }
          writableDb = null;
        }
      }
    } else {
      synchronized (readLock) {
        if (readableDb == null || !readableDb.isOpen() || (--readCount <= 0)) {
          readCount = 0;

          if (readableDb != null) {
            readableDb.close();
          }
          readableDb = null;
        }
      }
    }
  }

  /**
   * Does nothing; the connections are only closed through release().
   */
  @Override
  @Deprecated
  public void close() {
  }

  @Override
  public SQLiteDatabase getReadableDatabase() {
    if (readableDb == null || !readableDb.isOpen()) {
      synchronized (readLock) {
        if (readableDb == null || !readableDb.isOpen()) {
          try {
            // Opening it writable first creates or upgrades the database file.
            getWritableDatabase();
          } catch (SQLiteException ignored) {
          }

          String path = context.getDatabasePath(name).getPath();

          readableDb = SQLiteDatabase.openDatabase(path, factory, 1);

          if (readableDb.getVersion() != version) {
            throw new SQLiteException(strings[0] + readableDb.getVersion() + strings[2]
                + version + strings[1] + path);
          }

          readCount = 0;
          onOpen(readableDb);
        }
      }
    }

    return readableDb;
  }

  @Override
  public SQLiteDatabase getWritableDatabase() {
    if (writableDb == null || !writableDb.isOpen()) {
      synchronized (writeLock) {
        if (writableDb == null || !writableDb.isOpen()) {
          writeCount = 0;
          writableDb = super.getWritableDatabase();

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Enable multiple readers and writers by turning on Write Ahead Logging (WAL).
            writableDb.enableWriteAheadLogging();
          }
        }
      }
    }

    return writableDb;
  }

  static {
    String[] encoded = { "", "", "" };
    String[] decoded = new String[3];
    for (int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();
      int i = 0;
      while (i < chars.length) {
        int key;
        switch (i % 5) {
          case 0:
            key = '\u0051';
            break;
          case 1:
            key = '\r';
            break;
          case 2:
            key = 'b';
            break;
          case 3:
            key = 'y';
            break;
          default:
            key = 'F';
            break;
        }
        chars[i] = (char) (key ^ chars[i]);
        i++;
      }
      decoded[n] = new String(chars).intern();
    }
    strings = decoded;
  }
}

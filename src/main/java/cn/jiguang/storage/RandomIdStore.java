/*
 * Hands out ids from a counter persisted in SharedPreferences: init opens the preferences file
 * once, and each nextId call reads the stored value, advances it through nextValue and commits it
 * back. Before init, or when nothing is stored yet, the counter is seeded from a random number
 * instead, and that seed is stored only if the preferences are open.
 */
package cn.jiguang.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public final class RandomIdStore 
{
  private static SharedPreferences prefs;

  public static synchronized long nextId() {
    long nextId;
    if (prefs == null) {
      nextId = -1L;
    } else {
      nextId = prefs.getLong(strings[1], -1L);
      // A stored -1 counts as absent, so the seeding branch below runs.
      if (nextId != -1L) {
        nextId = nextValue(nextId);
        prefs.edit().putLong(strings[1], nextId).commit();
      }
    }
    if (nextId == -1L) {
      Random random = new Random();
      // nextInt(Short.MAX_VALUE) yields 0 to 32766, so the seed is already in range.
      int seed = Math.abs(random.nextInt(Short.MAX_VALUE));
      nextId = nextValue(seed);
      if (prefs != null) {
        prefs.edit().putLong(strings[1], nextId).commit();
      }
    }
    return nextId;
  }

  // Advances the id, wrapping at Short.MAX_VALUE.
  private static long nextValue(long input) {
    // Even inputs gain 1 and odd inputs gain 2, then wrap: 4 gives 5, 5 gives 7, 32765 gives 32767
    // % 32767 = 0.
    return (((input % 2L == 0L) ? (input + 1L) : (input + 2L)) % Short.MAX_VALUE);
  }

  public static void init(Context ctx) {
    if (prefs == null) {
      prefs = ctx.getSharedPreferences(strings[0], Context.MODE_PRIVATE);
    }
  }

  private static final String[] strings;
  static
  {
    String[] encoded = { "", "" };
    String[] decoded = new String[2];
    for (int n = 0; n < encoded.length; n++)
    {
      char[] chars = encoded[n].toCharArray();
      int i = 0;
      while (i < chars.length)
      {
        int k;
        switch (i % 5)
        {
          case 0:
            k = 1;
            break;
          case 1:
            k = '^';
            break;
          case 2:
            k = 'g';
            break;
          case 3:
            k = 'A';
            break;
          default:
            k = 20;
        }
        // Each char is XORed with a key chosen by its position modulo 5.
        chars[i] = (char) (k ^ chars[i]);
        i++;
      }
      decoded[n] = new String(chars).intern();
    }
    strings = decoded;
  }
}

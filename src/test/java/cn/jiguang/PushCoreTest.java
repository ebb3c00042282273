/*
 * Robolectric tests of the push core's helpers, run against the test application context. They
 * cover a cell collector, the crypto helper, the task executor's ordering, the persisted random id
 * and a reference-counted SQLite helper. The last test plays the configuration server itself on
 * loopback UDP port 19000 and answers one request.
 */
package cn.jiguang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.jiguang.b.cache.Registration;
import cn.jiguang.cell.CellInfoCollector;
import cn.jiguang.core.connection.AddressConfig;
import cn.jiguang.scheduler.TaskExecutor;
import cn.jiguang.scheduler.crypto.AesCrypto;
import cn.jiguang.storage.CountedSQLiteHelper;
import cn.jiguang.storage.RandomIdStore;
import cn.jiguang.storage.StoreManager;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushCoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cellCollectionCallsBackWithoutTheTelephonyService() {
        // Counts callbacks, so the test can check the collector calls back exactly once even
        // without cell data.
        AtomicInteger calls = new AtomicInteger();
        CellInfoCollector collector = new CellInfoCollector(context, calls::incrementAndGet);
        collector.collectCells();
        assertEquals(1, calls.get());
        assertNull(collector.getCells());
    }

    @Test
    public void aesStopsAtItsEmptyDigestAndCharsetNames() {
        AesCrypto.setSeed(12345);
        // Every call here is expected to give up: null for the packet and both decrypts, an empty
        // token, and an UnsupportedEncodingException from encrypt.
        assertNull(AesCrypto.encryptPacket(new byte[40], 0));
        assertEquals("", AesCrypto.getToken());
        assertNull(AesCrypto.decrypt("AAAA", "0123456789abcdef"));
        assertNull(AesCrypto.decryptBytes("0123456789abcdef", new byte[16]));
        assertThrows(UnsupportedEncodingException.class, () -> AesCrypto.encrypt("text", "0123456789abcdef"));
    }

    @Test
    public void taskExecutorRunsTasksInOrder() throws Exception {
        // A plain ArrayList is enough, because each countDown happens-before await returns, so the
        // tasks' adds are visible afterward.
        List<Integer> order = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            final int n = i;
            TaskExecutor.getInstance().execute(() -> {
                order.add(n);
                done.countDown();
            });
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The order 0, 1, 2 holds only if the executor runs one task at a time in submission
        // order.
        assertEquals(Arrays.asList(0, 1, 2), order);
    }

    @Test
    public void randomIdsAdvanceAndPersist() {
        RandomIdStore.init(context);
        long id = RandomIdStore.nextId();
        // Each id is read back from the preferences and advanced to the next odd number.
        for (int i = 0; i < 3; i++) {
            long next = RandomIdStore.nextId();
            // Worked values: id 4 gives 5, and id 5 gives 7. The modulo wraps at Short.MAX_VALUE
            // (32767), so id 32766 gives 32767 % 32767 = 0.
            assertEquals((id % 2 == 0 ? id + 1 : id + 2) % Short.MAX_VALUE, next);
            id = next;
        }
    }

    /**
     * Every call uses the file name "counted.db". A second helper with a higher version therefore
     * opens the database the first one created, and onUpgrade records the step as "old->new".
     */
    private CountedSQLiteHelper counted(int version, List<String> upgrades) {
        return new CountedSQLiteHelper(context, "counted.db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE t (x INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                upgrades.add(oldVersion + "->" + newVersion);
            }
        };
    }

    @Test
    public void countedHelperClosesOnTheLastReleaseAndUpgradesToItsVersion() {
        List<String> upgrades = new ArrayList<>();
        CountedSQLiteHelper helper = counted(1, upgrades);
        assertTrue(helper.acquire(true));
        SQLiteDatabase db = helper.getWritableDatabase();
        // Two acquires need two releases: the database stays open after the first release and
        // closes only after the second.
        assertTrue(helper.acquire(true));
        // The second acquire reuses the open database instead of opening another.
        assertEquals(db, helper.getWritableDatabase());
        helper.release(true);
        assertTrue(db.isOpen());
        helper.release(true);
        assertTrue(!db.isOpen());

        // Opening the same file at version 2 records exactly one upgrade, "1->2", and leaves the
        // stored version at 2.
        CountedSQLiteHelper next = counted(2, upgrades);
        assertTrue(next.acquire(false));
        assertEquals(2, next.getReadableDatabase().getVersion());
        assertEquals(Arrays.asList("1->2"), upgrades);
    }

    @Test
    public void configIsAskedForOverUdp() throws Exception {
        StoreManager.init(context);
        // The test binds this port itself to act as the server the fetch sends to. The 10 s
        // timeout keeps receive from blocking forever if no request comes.
        try (DatagramSocket configServer = new DatagramSocket(19000, InetAddress.getLoopbackAddress())) {
            configServer.setSoTimeout(10_000);
            // The fetch runs on its own thread because it blocks until this thread sends the
            // reply.
            FutureTask<AddressConfig> fetch = new FutureTask<>(() -> Registration.fetchConfigOverUdp(context));
            new Thread(fetch).start();
            DatagramPacket request = new DatagramPacket(new byte[1024], 1024);
            configServer.receive(request);
            // The request datagram must be exactly 128 bytes long.
            assertEquals(128, request.getLength());
            byte[] answer = "127.0.0.1:7000".getBytes();
            configServer.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
            AddressConfig config = fetch.get(10, TimeUnit.SECONDS);
            assertEquals("127.0.0.1", config.getIp());
            assertEquals(7000, config.getPort());
        }
    }
}

package net.solvivan.walttendlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import net.solvivan.walttendlite.db.AttendanceDbHelper;
import net.solvivan.walttendlite.model.RecordCount;

@RunWith(RobolectricTestRunner.class)
public class TelnetTest {
    private ServiceController<TelnetSqliteService> service;
    private Socket socket;
    private BufferedReader in;
    private Writer out;

    private void connect() throws Exception {
        socket = null;
        for (int i = 0; i < 50 && socket == null; i++) {
            try {
                socket = new Socket("localhost", TelnetThread.PORT);
            } catch (java.net.ConnectException e) {
                Thread.sleep(100);
            }
        }
        socket.setSoTimeout(10000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        assertEquals("$", in.readLine());
    }

    /** Sends a line as a telnet client does and reads the answer up to the next prompt. */
    private String send(String line) throws Exception {
        out.write(line + "\r\n");
        out.flush();
        StringBuilder answer = new StringBuilder();
        for (String l = in.readLine(); !"$".equals(l); l = in.readLine()) {
            answer.append(l).append('\n');
        }
        return answer.toString();
    }

    /** Destroys the service as the device does; a join that hangs is interrupted after 10 s. */
    private void destroy() throws Exception {
        Thread main = Thread.currentThread();
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(10000);
                main.interrupt();
            } catch (InterruptedException e) {
            }
        });
        watchdog.start();
        service.destroy();
        service = null;
        watchdog.interrupt();
        watchdog.join();
        Thread.interrupted();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertFalse(t.getName().equals("TelnetThread") && t.isAlive());
        }
        new ServerSocket(TelnetThread.PORT).close();
    }

    @After
    public void tearDown() throws Exception {
        if (socket != null) {
            socket.close();
        }
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void consoleAnswersSqlAsCsv() throws Exception {
        SQLiteDatabase db = new AttendanceDbHelper(RuntimeEnvironment.getApplication(), "walttend.db").getWritableDatabase();
        AttendanceDbHelper.insertRecordCount(db, new RecordCount(202403100010L, 202403100020L, 5, RecordCount.FLAG_NORMAL));
        AttendanceDbHelper.insertRecordCount(db, new RecordCount(202403100020L, 202403100030L, 7, RecordCount.FLAG_TEMPORARY));
        service = Robolectric.buildService(TelnetSqliteService.class).create().startCommand(0, 1);
        connect();

        assertEquals("202403100010,5\n202403100020,7\n", send("SELECT START_TIME, COUNT FROM RECORD_COUNT"));
        assertEquals("", send("INSERT INTO RECORD_COUNT(START_TIME, COUNT) VALUES (202403100030, 9)"));
        assertEquals("202403100010,5\n202403100020,7\n202403100030,9\n", send("SELECT START_TIME, COUNT FROM RECORD_COUNT"));
        assertTrue(send("SELEKT * FROM RECORD_COUNT").startsWith("E"));
        assertEquals("", send("INSERT INTO VALUE_HOLDER(KEY, TEXT_VALUE) VALUES ('note', 'walk, run')"));
        assertEquals("note,\"walk, run\"\n", send("SELECT KEY, TEXT_VALUE FROM VALUE_HOLDER"));
        out.write("\r\n");
        out.flush();
        assertNull(in.readLine());

        destroy();
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "RECORD_COUNT"));
        db.close();
    }

    @Test
    public void aDroppedConnectionLeavesTheConsoleServing() throws Exception {
        service = Robolectric.buildService(TelnetSqliteService.class).create().startCommand(0, 1);
        connect();
        socket.setSoLinger(true, 0);
        socket.close();
        connect();
        assertEquals("1\n", send("SELECT 1"));
    }

    @Test
    public void escapesQuotingEndOfInputAndShutdownWithAClient() throws Exception {
        service = Robolectric.buildService(TelnetSqliteService.class).create().startCommand(0, 1);
        connect();
        // A backslash takes the next character, so "\\" is one backslash and "\" + newline a newline.
        assertEquals("3,\"a \"\"b\"\", c\",,\"\",\"x\\\ny\"\n",
                send("SELECT length('a\\\\b'), 'a \"b\", c', NULL, '', 'x\\\r\ny'"));
        // End of input runs the last statement, then closes the connection.
        out.write("SELECT 42");
        out.flush();
        socket.shutdownOutput();
        assertEquals("42", in.readLine());
        assertEquals("$", in.readLine());
        assertNull(in.readLine());
        socket.close();

        // Destroyed while a client is connected: the client is let go and the port is freed.
        connect();
        destroy();
        assertNull(in.readLine());
    }
}

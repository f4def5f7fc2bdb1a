/*
 * Runs a TCP console bound only to the loopback address on port 2323, backed by walttend.db. run
 * opens the database once, then accepts one client at a time and hands its UTF-8 streams to serve,
 * which prompts, reads a line and answers it until an empty line ends that client. shutdown,
 * called from another thread, sets stopped and closes both sockets, and the IOException this
 * raises in accept or in the client's read leaves the loops. run closes the database helper on the
 * way out in every case, and the synchronized methods guard the two socket fields that both
 * threads touch.
 */
package net.solvivan.walttendlite;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import net.solvivan.walttendlite.db.AttendanceDbHelper;

/**
 * Serves SQL on walttend.db to one telnet connection at a time: a query answers its rows as CSV,
 * any other statement is executed, and an empty line closes the connection.
 * */
final class TelnetThread extends Thread {
    static final int PORT = 2323;

    final TelnetSqliteService service;
    private ServerSocket serverSocket;
    private Socket client;
    private boolean stopped;

    TelnetThread(TelnetSqliteService service) {
        super("TelnetThread");
        this.service = service;
    }

    /** Closes the listening socket and the open connection so that the thread ends. */
    final synchronized void shutdown() {
        stopped = true;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
            if (client != null) {
                client.close();
            }
        } catch (IOException e) {
            Log.d("WalttendLite", String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * Creates the listening socket lazily under the same lock as shutdown. A shutdown that lands
     * before creation is seen here and ends run through the thrown IOException, so no socket is
     * left open. The backlog is 50.
     */
    private synchronized ServerSocket serverSocket() throws IOException {
        if (stopped) {
            throw new IOException("shut down");
        }
        if (serverSocket == null) {
            serverSocket = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        }
        return serverSocket;
    }

    @Override
    public final void run() {
        AttendanceDbHelper helper = new AttendanceDbHelper(service, "walttend.db");
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            while (!stopped) {
                Socket socket = serverSocket().accept();
                // Published under the lock so that shutdown can close the connection that is
                // blocking inside serve.
                synchronized (this) {
                    client = socket;
                }
                try {
                    serve(db, new InputStreamReader(socket.getInputStream(), "UTF-8"),
                            new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
                } catch (IOException e) {
                    Log.d("WalttendLite", "Telnet connection ended: " + e.getMessage());
                } finally {
                    // Ends this client whether serve returned on an empty line or failed; the loop
                    // then waits for the next connection.
                    socket.close();
                }
            }
        } catch (IOException e) {
            Log.d("WalttendLite", "Telnet console ended: " + e.getMessage());
        } finally {
            helper.close();
        }
    }

    private static void serve(SQLiteDatabase db, Reader reader, Writer writer) throws IOException {
        while (true) {
            TelnetSqliteService.writePrompt(writer);
            String sql = TelnetSqliteService.readLine(reader);
            if (sql.length() == 0) {
                return;
            }
            try {
                // Only statements classified as SELECT return rows; anything else goes to execSQL,
                // and on success the client gets nothing back but the next prompt.
                if (DatabaseUtils.getSqlStatementType(sql) == DatabaseUtils.STATEMENT_SELECT) {
                    writeRows(db.rawQuery(sql, null), writer);
                } else {
                    db.execSQL(sql);
                }
            } catch (SQLException e) {
                // An SQL error is reported to the client and the session goes on; an IOException
                // is not caught here and ends the connection.
                TelnetSqliteService.writeError(writer, e.getMessage());
            }
        }
    }

    /**
     * Writes each row as comma-joined, CSV-quoted column strings ending in a newline, so a query
     * with no rows writes nothing. The cursor is closed even when a write fails.
     */
    private static void writeRows(Cursor cursor, Writer writer) throws IOException {
        try {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (i > 0) {
                        writer.append(',');
                    }
                    writer.append(TelnetSqliteService.quoteCsv(cursor.getString(i)));
                }
                writer.append('\n');
            }
        } finally {
            cursor.close();
        }
    }
}

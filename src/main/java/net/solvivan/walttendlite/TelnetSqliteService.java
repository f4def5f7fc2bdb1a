/*
 * Keeps one TelnetThread running while the service is alive. It also provides static helpers for a
 * line protocol: reading escaped lines, quoting CSV fields, and writing prompt and error lines.
 * onStart creates and starts the thread only if none exists. onDestroy calls shutdown, interrupts
 * the thread and waits for it to end. onBind returns null, so binding is not supported.
 */
package net.solvivan.walttendlite;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class TelnetSqliteService extends Service {
    private TelnetThread telnetThread;

    /**
     * Reads one line. Carriage returns are skipped and a backslash takes the next character literally.
     */
    static String readLine(Reader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        boolean escaped = false;
        while (true) {
            // At end of stream, the text read so far is returned, possibly empty, the same as for
            // a finished line.
            int read = reader.read();
            if (read != -1) {
                // A carriage return is dropped even right after a backslash, because this check
                // runs before the escape check.
                if (read == '\r') {
                    continue;
                }
                if (escaped) {
                    builder.append((char) read);
                    escaped = false;
                    continue;
                }
                if (read == '\\') {
                    escaped = true;
                    continue;
                }
                // Only an unescaped newline ends the line. For example, the input a, backslash,
                // newline, b, newline gives a, newline, b.
                if (read != '\n') {
                    builder.append((char) read);
                    continue;
                }
            }
            return builder.toString();
        }
    }

    public static String quoteCsv(String s) {
        // Null becomes an empty field, while an empty string becomes two quotes, so the two stay
        // distinguishable.
        if (s == null) {
            return "";
        }
        if (s.length() == 0) {
            return "\"\"";
        }
        // Quoting is only added when the text contains a comma, newline or quote. Inner quotes are
        // doubled, so a"b becomes "a""b".
        if (s.indexOf(',') != -1 || s.indexOf('\n') != -1 || s.indexOf('\"') != -1) {
            if (s.indexOf('\"') != -1) {
                s = "\"" + replaceAllOccurrences(s, "\"", "\"\"") + "\"";
            }
            else {
                s = "\"" + s + "\"";
            }
        }
        // Each newline gets a backslash in front, matching readLine's escape, so a multi-line
        // field such as x, newline, y still travels as one line.
        s = replaceAllOccurrences(s, "\n", "\\\n");
        return s;
    }

    private static String replaceAllOccurrences(String source, String find, String replace) {
        int pos = 0;
        StringBuilder sb = new StringBuilder(source);
        while ((pos = sb.indexOf(find, pos)) != -1) {
            sb.replace(pos, pos + find.length(), replace);
            // Skipping past the inserted text stops it from being scanned again. Without this,
            // doubling quotes would match its own output forever.
            pos = pos + replace.length();
        }
        return sb.toString();
    }

    static void writePrompt(Writer writer) throws IOException {
        // A prompt is a line holding only a dollar sign, flushed so the peer sees it at once.
        writer.append('$');
        writer.append('\n');
        writer.flush();
    }

    static void writeError(Writer writer, String message) throws IOException {
        // An error line is the letter E followed directly by the message.
        writer.append('E');
        writer.append(message);
        writer.append('\n');
        writer.flush();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (telnetThread != null) {
            // shutdown runs first, then the interrupt wakes any blocking wait, and join blocks
            // until the thread ends.
            telnetThread.shutdown();
            telnetThread.interrupt();
            try {
                telnetThread.join();
            }
            catch (InterruptedException e) {
                // If the join is interrupted, it is only logged, and the thread may still be
                // running.
                Log.d("TelnetSqliteTask", e.getMessage(), e);
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Repeated start requests reuse the running thread instead of starting another one.
        if (telnetThread == null) {
            telnetThread = new TelnetThread(this);
            telnetThread.start();
        }
    }
}

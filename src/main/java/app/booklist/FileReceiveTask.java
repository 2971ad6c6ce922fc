/*
 * Receives one book file over a Wi-Fi Direct socket on a background thread and reports progress
 * and the outcome to a TransferListener. doInBackground connects, checks the sender's book id,
 * reads a declared size and then the raw bytes into the book's file. On a full transfer it runs
 * the file through AppUtils.processFile and updates the book's state. The returned string, "ok" or
 * a localized error, drives onPostExecute, while the socket and stream fields let cancelTransfer
 * unblock a waiting accept or read from another thread.
 */
package app.booklist;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.AsyncTask;

import com.bramelia.android.booklist.Services.BookDownloadService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import app.resources.Strings;
import model.Book;
import session.UserSession;
import app.util.AppUtils;

public class FileReceiveTask extends AsyncTask<String, Integer, String> {


    /**
     * Kept as fields, not locals, so closeStreams can reach whatever is open when a cancellation
     * or failure happens; any still null are skipped.
     */
    private ServerSocket serverSocket = null;
    private Socket socket = null;
    private ObjectOutputStream out = null;
    private ObjectInputStream objectIn = null;
    private BufferedInputStream bufferedIn = null;
    private FileOutputStream fileOut = null;


    private final Context context;
    private final WifiP2pInfo wifiInfo;
    private final UserSession user;
    private final TransferListener listener;
    private final Book book;
    /**
     * Set in the finally block once all bytes have arrived and before post-processing, so it stays
     * true even if processing then fails.
     */
    private boolean completed = false;

    public FileReceiveTask(Context context, WifiP2pInfo wifiP2pInfo, UserSession user, Book book, TransferListener transferListener) {
        this.context = context;
        this.wifiInfo = wifiP2pInfo;
        this.user = user;
        this.listener = transferListener;
        this.book = book;
    }

    // Function to close open streams and sockets after transfer termination
    private void closeStreams() {

        // Each close has its own try so one failing close doesn't leave the later streams and
        // sockets open; buffered and file streams go first, the server socket last.
        try {
            if (bufferedIn != null)
                bufferedIn.close();
        } catch (Exception ignored) {
        }

        try {
            if (fileOut != null)
                fileOut.close();
        } catch (Exception ignored) {
        }

        try {
            if (out != null)
                out.close();
        } catch (Exception ignored) {
        }

        try {
            if (objectIn != null)
                objectIn.close();
        } catch (Exception ignored) {
        }

        try {
            if (socket != null)
                socket.close();
        } catch (Exception ignored) {
        }

        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected String doInBackground(String... strings) {

        // Error message to be shown to user if process fails
        String errorMessage = null;

        try {


            // Open socket connection either as host(server) or client depending of role of device in p2p connection
            if (wifiInfo.isGroupOwner) {
                // The group owner listens on port 6789 with a backlog of one and blocks in accept
                // until the peer connects; the other device dials the owner's address on the same
                // port, so both ends must agree on who is owner.
                serverSocket = new ServerSocket(6789, 1);
                socket = serverSocket.accept();
            } else {
                socket = new Socket(InetAddress.getByName(wifiInfo.groupOwnerAddress.getHostAddress()), 6789);
            }

            // Open input and output streams
            out = new ObjectOutputStream(socket.getOutputStream());
            // Flushing sends the object stream header at once; the peer's ObjectInputStream
            // constructor blocks until it reads that header, so without this both sides could wait
            // on each other.
            out.flush();
            // Only String objects may be deserialized; any other class or a proxy throws
            // InvalidClassException, which lands in the outer catch as TRANSFER_FAILED.
            objectIn = new ObjectInputStream(socket.getInputStream()) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!String.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in transfer stream");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Unexpected proxy class in transfer stream");
                }
            };

            // Verify that the sender is sending the expected book
            String message = (String) objectIn.readObject();
            if (message.contains("CHECK")) {
                // Every "CHECK" is stripped and the rest is compared to the book id ignoring case,
                // e.g. "CHECKab12" gives "ab12"; a mismatch answers "notok" so the sender stops
                // before any bytes flow.
                message = message.replace("CHECK", "");
                if (message.equalsIgnoreCase(book.getId())) {
                    out.writeObject("ok");
                    out.flush();
                } else {
                    out.writeObject("notok");
                    out.flush();
                    return context.getString(Strings.BOOK_MISMATCH);
                }
            } else {
                return context.getString(Strings.TRANSFER_FAILED);
            }


            String fileSizeObject = (String) objectIn.readObject();
            fileSizeObject = fileSizeObject.replace("FILESIZE", "");
            // A size that isn't a number throws NumberFormatException and fails the transfer. The
            // loop ends on end of stream; fewer bytes than this size fail the transfer.
            int fileSize = Integer.parseInt(fileSizeObject);

            book.getFile().mkdirs();

            try {
                // Clears whatever sits at the book's path, a directory tree included, so
                // FileOutputStream can create a plain file there; a failure here is only logged.
                AppUtils.deleteRecursively(book.getFile());
                book.getFile().delete();
            } catch (Exception e) {
                e.printStackTrace();
            }

            byte[] buffer = new byte[8192];
            int read = 0;
            // Read intended file bytes from sender and write to book file
            bufferedIn = new BufferedInputStream(objectIn, 8192);
            fileOut = new FileOutputStream(book.getFile());
            long totalRead = 0;
            while (!isCancelled() && !socket.isClosed() && read != -1) {
                // Writing before reading means each chunk is written on the next pass: the first
                // write is zero-length, and once read returns -1 the loop exits without writing.
                // For 20000 bytes the reads give 8192, 8192, 3616, then -1.
                fileOut.write(buffer, 0, read);
                read = bufferedIn.read(buffer, 0, 8192);
                // Math.max keeps the final -1 from lowering the count, so totalRead ends equal to
                // the bytes received.
                totalRead += Math.max(read, 0);

                // publish download progress
                publishProgress((int) ((long) fileSize * totalRead / fileSize), fileSize);
            }

            // The stream also ends when the sender stops partway; only the full size is a success.
            if (!isCancelled() && !socket.isClosed() && totalRead == fileSize) {
                fileOut.flush();

                publishProgress(fileSize, fileSize);
            } else {
                errorMessage = context.getString(Strings.TRANSFER_CANCELLED);
            }

            // Configure result message as success
            if (errorMessage == null) {
                errorMessage = "ok";
            }

        } catch (Exception e) { // Catch exception and update result message as error
            e.printStackTrace();
            errorMessage = context.getString(Strings.TRANSFER_FAILED);
        } finally {
            // Streams are closed before post-processing so the written file is complete and no
            // handle stays open on it.
            closeStreams();
            if (errorMessage != null && errorMessage.equals("ok")) {
                try {
                    completed = true;
                    // The processed copy is written beside the file with a "temp" suffix, then the
                    // original is deleted and the copy renamed onto the book's path.
                    File processedFile = AppUtils.processFile(book.getFile().getAbsolutePath(), book.getFile().getAbsolutePath() + "temp");
                    book.getFile().delete();
                    processedFile.renameTo(book.getFile());
                    BookDownloadService.updateBookState(context, 2, user.userId, book.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = context.getString(Strings.TRANSFER_FAILED);
                }
            }
        }

        return errorMessage;
    }

    public boolean isCompleted() {
        return completed;
    }

    @Override
    protected void onPostExecute(String res) {
        if (res.equalsIgnoreCase("ok")) {
            listener.onSuccess();
        } else {
            listener.onError(res);
        }
    }

    @Override
    protected void onProgressUpdate(Integer[] values) {
        super.onProgressUpdate(values);
        // values[0] is the bytes received so far and values[1] the declared total.
        listener.onProgress(values[0], values[1]);
    }

    public void cancelTransfer() {
        // cancel(true) sets isCancelled and interrupts the worker, but a blocked accept or socket
        // read is only released by closing the sockets here; once cancelled, AsyncTask skips
        // onPostExecute, so the listener hears neither success nor error.
        cancel(true);
        closeStreams();
    }

    /**
     * FileSendTask uses this same interface, so one listener shape serves both directions;
     * progress and max are byte counts.
     */
    public interface TransferListener {

        void onSuccess();

        void onProgress(int progress, int max);

        void onError(String error);

    }
}

package app.booklist;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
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
import app.util.AppUtils;

/**
 * Sends a zipped copy of one book file to a peer running FileReceiveTask on port 6789. The
 * receiver must first confirm the book id.
 */
public class FileSendTask extends AsyncTask<String, Integer, String> {

    // Sockets and streams
    private Socket socket = null;
    private ServerSocket serverSocket = null;
    private ObjectOutputStream out = null;
    private ObjectInputStream objectIn = null;
    private FileInputStream fileIn = null;
    private BufferedInputStream bufferedIn = null;

    // Keep a reference of the zip version of the book file for deletion after it has been sent
    private File zipFile = null;
    private final WifiP2pInfo wifiInfo;
    private final Book book;
    private final FileReceiveTask.TransferListener listener;
    private final Context context;

    public FileSendTask(Context context, WifiP2pInfo wifiP2pInfo, Book book, FileReceiveTask.TransferListener listener) {
        this.context = context;
        this.wifiInfo = wifiP2pInfo;
        this.book = book;
        this.listener = listener;
    }

    // Function to close open IO streams and sockets after transfer termination
    private void closeStreams() {
        try {
            if (zipFile != null)
                zipFile.delete();
        } catch (Exception ignored) {
        }

        try {
            if (bufferedIn != null)
                bufferedIn.close();
        } catch (Exception ignored) {
        }

        try {
            if (fileIn != null)
                fileIn.close();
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
        // Closing the socket ends the receiver's read loop, which is how it detects the end of the
        // file.
        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        // Result message; stays "ok" if the process succeeds
        String errorMessage = "ok";


        try {

            // Open socket connection either as host(server) or client depending of role of device in p2p connection
            if (wifiInfo.isGroupOwner) {
                // Backlog 1: only one peer is expected per transfer.
                serverSocket = new ServerSocket(6789, 1);
                socket = serverSocket.accept();
            } else {
                socket = new Socket(InetAddress.getByName(wifiInfo.groupOwnerAddress.getHostAddress()), 6789);
            }

            // Open input and output streams
            out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            objectIn = new ObjectInputStream(socket.getInputStream()) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Only String messages are allowed from the receiver. Anything else throws and
                    // ends in TRANSFER_FAILED.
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

            // Ask the receiver to confirm the book id
            out.writeObject("CHECK" + book.getId());
            out.flush();
            String reply = (String) objectIn.readObject();
            if (reply.equalsIgnoreCase("ok")) {
                // continue
            } else {
                // Any reply other than "ok", including "notok" for a different book id, stops
                // before anything is zipped.
                return context.getString(Strings.TRANSFER_REJECTED);
            }


            //Compress book file before sending
            zipFile = new File(book.getFile().getAbsolutePath() + "zip");
            AppUtils.zipFile(book.getFile().getAbsolutePath(), zipFile.getAbsolutePath());
            // Send the size of the compressed book file
            int fileSize = (int) zipFile.length();
            // The receiver strips "FILESIZE" and parses the rest as an int, using it only for
            // progress.
            out.writeObject("FILESIZE" + fileSize);
            out.flush();


            fileIn = new FileInputStream(zipFile);
            int available = fileIn.available();
            available = Math.min(available, 8192);
            // The buffer holds at most 8192 bytes, matching the receiver's read size.
            byte[] buffer = new byte[available];


            // Send book bytes to receiver
            bufferedIn = new BufferedInputStream(fileIn);
            int read;
            int totalRead = 0;
            String cancelMessage;

            publishProgress(0, fileSize);
            while (true) {

                // Cancellation is checked before each chunk. cancelTransfer also closes the
                // socket, so a blocked write throws instead.
                if (isCancelled()) {
                    cancelMessage =  context.getString(Strings.TRANSFER_CANCELLED);
                    break;
                }

                // Read data from file
                read = bufferedIn.read(buffer, 0, available);
                if (read == -1) {
                    cancelMessage = null;
                    break;
                }


                // Publish upload progress
                totalRead += read;
                publishProgress(totalRead, fileSize);

                // Write data to socket stream
                out.write(buffer, 0, read);
                out.flush();
            }

            // If cancelled, inform user by returning the cancellation message
            if (isCancelled()) {
                // Once cancelled, onPostExecute isn't called, so this value never reaches the
                // listener.
                return cancelMessage;
            }


        } catch (Exception e) { // Catch exceptions during process and update result message as error
            e.printStackTrace();
            errorMessage = context.getString(Strings.TRANSFER_FAILED);
        } finally {

            // Close all open sockets and streams
            closeStreams();
        }

        return errorMessage;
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
        listener.onProgress(values[0], values[1]);
    }


    public void cancelTransfer() {
        cancel(true);
        closeStreams();
    }
}

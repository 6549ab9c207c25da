/*
 * Converts chat attachments between files and Base64 text. convertFileToBase64 reads a file, first
 * re-encoding images as a JPEG through compressImage, and returns its encoded contents.
 * base64ToFile goes the other way on a background thread: it decodes a received message, writes it
 * to a new photo or audio path, stores that path on the message, and appends the message to the
 * conversation held under the given username in the shared Me instance.
 */
package com.dalnoria.social.wizzluck.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.enums.MessageType;
import com.dalnoria.social.wizzluck.interfaces.OnFileSavedCallback;
import com.dalnoria.social.wizzluck.model.MessageContent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class transforms files to base 64 format and vice versa.
 *
 */
public class Base64ConverterTools {
    /**
     * The Me singleton is fetched once when the class initializes and is shared by all calls.
     */
    public static Me me = Me.getInstance();

    /**
     * Images are first re-encoded to a temporary JPEG, which is deleted after encoding. Other
     * types are read from the given path unchanged. Returns null when the file to send cannot be
     * opened.
     */
    public static String convertFileToBase64(String filePath, MessageType messageType) {
        String fileToSend = filePath;
        if (messageType == MessageType.IMAGE) {
            fileToSend = compressImage(filePath);
            if (fileToSend == null) {
                return null;
            }
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fileToSend);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // The file is read in 8 KB chunks; only the encoded text accumulates in memory.
        byte[] buffer = new byte[8192];
        int bytesRead;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // DEFAULT flags wrap the encoded text into lines with line terminators and keep padding.
        Base64OutputStream output64 = new Base64OutputStream(output, Base64.DEFAULT);

        try {
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output64.write(buffer, 0, bytesRead);
            }
            // Closing flushes the last partial 3-byte group with its padding, so output is
            // complete only after this; for example 10 input bytes give 16 characters ending in
            // "==".
            output64.close();
            // The temporary JPEG is deleted only after encoding succeeds; on an IOException it
            // stays on disk.
            if (messageType == MessageType.IMAGE) {
                Tools.deleteFile(fileToSend);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // After an IOException, which is only logged, this returns whatever was encoded before the
        // failure.
        return output.toString();
    }

    /**
     * Decoding and disk writes happen on a new thread, so both callback methods are invoked on
     * that thread, not the caller's.
     */
    public static void base64ToFile(final String username, final MessageContent messageContent, final OnFileSavedCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String contentAsBase64 = messageContent.getContent();
                String filePath = null;
                boolean isImage = false;
                // Only IMAGE and AUDIO get a path; any other type leaves filePath null and the
                // thread ends without calling back.
                switch (messageContent.getMessageType()) {
                    case IMAGE:
                        filePath = Tools.getFilePathForPhoto();
                        isImage = true;
                        break;
                    case AUDIO:
                        filePath = Tools.getFilePathForAudio();
                        break;

                }
                if (filePath != null) {
                    byte[] contentAsBytes = Base64.decode(contentAsBase64, Base64.DEFAULT);
                    FileOutputStream os;
                    try {
                        // The stream is opened in append mode on the freshly chosen path.
                        os = new FileOutputStream(filePath, true);
                        os.write(contentAsBytes);
                        formUrl(filePath, isImage);
                        messageContent.setLocalContent(filePath);
                        messageContent.setLocalStorageContent(filePath);
                        // Expects a conversation to already exist under this username in Me.
                        me.getConversations().get(username).addMessage(messageContent);
                        if (callback != null) {
                            // onFileSaved is called before the stream is flushed and closed below.
                            callback.onFileSaved(filePath);
                        }
                        os.flush();
                        os.close();
                    } catch (IOException e) {
                        if (callback != null) {
                            callback.onFail();
                        }
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Returns null for a null or dot-less name; otherwise takes the last '/' segment, so
     * "/x/y/abc.jpg" gives "abc.jpg", and appends it to the chat image or audio media base.
     */
    private static String formUrl(String fileName, boolean isImage) {
        String url = null;
        if (fileName == null || !fileName.contains(".")) {
            return url;
        }
        String[] args = fileName.split("/");
        String s;
        if (args.length > 0) {
            s = args[args.length - 1];
            if (isImage) {
                url = "http://media-host.example/media/chat/image/" + s;
            } else {
                url = "http://media-host.example/media/chat/audio/" + s;
            }
        }
        return url;
    }

    /**
     * This method compress the image and returns the new filePath.
     *
     * @param imagePath The image's path we have to compress
     * @return the path to the compressed image, or null when compression failed
     */
    private static String compressImage(String imagePath) {
        File tmpFile = null;
        InputStream in = null;
        try {
            in = new FileInputStream(imagePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // The whole image is decoded into memory; if decoding yields null, the compress call
            // below throws, which the Throwable handler turns into a null result.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            tmpFile = new File(Tools.getFilePathForPhoto());
            OutputStream out = null;
            try {
                out = new FileOutputStream(tmpFile);
                try {
                    // Re-encodes at JPEG quality 50 into a new photo path.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out)) {
                        throw new Exception("Failed to save the image as a JPEG");
                    }
                } finally {
                    out.close();
                }
            } catch (Throwable e) {
                // Any failure while opening, compressing or closing removes the partial temp file
                // and returns null; the input stream is still closed by the finally block.
                tmpFile.delete();
                return null;
            }
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tmpFile.getAbsolutePath();

    }

}

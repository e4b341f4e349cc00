/*
 * Static helpers for downloading images and files over HTTP, decoding images with subsampling,
 * querying and launching packages, comparing versions, hashing strings and small UI and device
 * queries. The asynchronous download methods build a Handler on the calling thread, do the network
 * and file work on a new Thread, and post a Message back, so callbacks run on the caller's thread;
 * the caller therefore needs a thread with a Looper, normally the main thread. Image downloads
 * check a cache file in the given directory first, then make a probe GET, then a second GET whose
 * body is kept only if its byte count equals Content-Length. Calls share no in-memory state; the
 * only thing carried between them is the files left in the temporary directory.
 */
package com.gartenix.lagoonatv.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gartenix.lagoonatv.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/******************* public class Utility *****************************/
public class Utility {

    /******************* private const Size ******************************/
    private static final String DEFAULT_TEMPORARY_FILEEXTENSIONNAME = ".img";
    /**
     * Target length in pixels for the shorter side in loadImageFromLocalStorageEx; images whose
     * shorter side is at or below it are scaled to half of it (150) instead.
     */
    private static final int MAXIMUM_SCALESIZEINPIXEL = 300;
	/*} end private const Size ******************************/

    /******************* public interface ************************/
    public interface FinishedCallback {
        void finishedCallback(int result);
    } /*} end public interface FinishedCallback ******************************/

    /**
     * Receives the bytes written so far and the Content-Length reported by the server, which is -1
     * when the server sends no length.
     */
    public interface ProgressCallback {
        void progressCallback(int currentValue, int totalValue);
    } /*} end public interface ProgressCallback ******************************/

    /**
     * Result 0 comes with the full local path of the written file; -1 (network or I/O failure) and
     * -92 (null arguments) come with a null path.
     */
    public interface FinishedCallbackWithPath {
        void finishedCallback(int result, String pathString);
    } /*} end public interface FinishedCallbackWithPath ******************************/

    /**
     * Result 0 with a bitmap means success; -1 means failure and -92 means missing or empty
     * arguments, both with a null bitmap. A size mismatch after download reports 0 with a null
     * bitmap, so callers should test the bitmap as well as the code.
     */
    public interface FinishedCallbackWithBitmap {
        void finishedCallback(int result, Bitmap bmp);
    } /*} end public interface FinishedCallbackWithBitmap ******************************/

    public interface ProgressCallbackWithBitmap {
        void progressCallback(int currentProgressValue, int totalProgressValue, Bitmap bmp);
    } /*} end public interface ProgressCallbackWithBitmap ******************************/

    public interface ProgressCallbackWithImageURL {
        void progress(int code, String imageURLString, int currentProgressValue, int totalProgressValue);
    }
	/*} end public interface ProgressCallbackWithImageURL ***************************/

    /******************* public const Size ******************************/
    public static final int IMAGE_STANDARD_SAMPLERATE = 0x001;
    /**
     * These values go straight into BitmapFactory.Options.inSampleSize; 2 makes the decoder keep
     * every second pixel in each direction, so a 1000x800 source decodes to about 500x400 and a
     * quarter of the memory.
     */
    public static final int IMAGE_SMALL_SAMPLERATE = 0x002;
    /**
     * Value 3 is passed to the decoder as is; 1 (IMAGE_STANDARD_SAMPLERATE) decodes at full size.
     */
    public static final int IMAGE_TINY_SAMPLERATE = 0x003;
	/*} end public const Size ******************************/

	/*****************************************************
     * Resources
	 *****************************************************{*/
    private static Bitmap loadImageFromLocalStorage(String fileFullPathString, int sampleRate) {
        // Decodes a file into a bitmap with the given sample size and returns null when the file
        // can't be opened or decoded; the caller gets no reason for the failure.
        BitmapFactory.Options options;
        Bitmap bmp4Return;

        /*
         * 1. Initialize options & temporary object for returning value.
		 ***************************************************{*/
        bmp4Return = null;

        options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, so transparent areas of
        // PNGs come out opaque.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // The sample rate is not validated; callers pass the IMAGE_*_SAMPLERATE constants.
        options.inSampleSize = sampleRate;
		/****************************************************}*/

        /*
         * 2. If local file existed
		 ***************************************************{*/
        System.gc();

        // A missing file raises FileNotFoundException, which is swallowed, leaving the null set
        // above; undecodable data makes decodeStream itself return null.
        try {
            InputStream ins;

            ins = new FileInputStream(fileFullPathString);
            bmp4Return = BitmapFactory.decodeStream(ins, null, options);
            ins.close();
        } catch (Exception e) {
        }
		/****************************************************}*/

        return bmp4Return;
    }
    /*} end private static Bitmap loadImageFromLocalStorage(String fileFullPathString, int sampleRate) ***/

    /*****************************************************/
    private static Bitmap loadImageFromLocalStorageEx(String fileFullPathString, int sampleRate) {
        // Decodes like loadImageFromLocalStorage, then scales the result so its shorter side
        // becomes 300 pixels, or 150 when it was already 300 or less, keeping the aspect ratio.
        BitmapFactory.Options options;
        Bitmap inputImage, outputImage;

        /*
         * 1. Initialize options & temporary object for returning value.
		 ***************************************************{*/
        outputImage = null;
        inputImage = null;

        options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = sampleRate;
		/****************************************************}*/

        /*
         * 2. If local file existed
		 ***************************************************{*/
        System.gc();

        try {
            InputStream ins;

            ins = new FileInputStream(fileFullPathString);
            inputImage = BitmapFactory.decodeStream(ins, null, options);
            ins.close();

            // A failed decode leaves inputImage null, so the size checks throw
            // NullPointerException, which the catch below turns into a null return. Portrait case:
            // 600x900 has width 600 > 300, so the output is 300 x (900/600*300) = 300x450; 200x400
            // gives 150 x (400/200*300/2) = 150x300.
            if (inputImage.getWidth() > 0 && inputImage.getHeight() > 0) {
                // Square images take the landscape branch. Examples: 800x600 has height 600 > 300,
                // so width = 800/600*300 = 400 and the output is 400x300; 400x200 has height 200
                // <= 300, so width = 400/200*300/2 = 300 and the output is 300x150, which also
                // enlarges images smaller than that.
                if (inputImage.getWidth() >= inputImage.getHeight()) {
					/*
					 * 1. If image is the landscape style.
					 ***************************************************{*/
                    if ((inputImage.getHeight() > MAXIMUM_SCALESIZEINPIXEL)) {
						/*
						 * 1.1 Scale the height to the maximum size.
						 ***************************************************{*/
                        outputImage = Bitmap.createScaledBitmap(inputImage, (int) ((((double) inputImage.getWidth()) / ((double) inputImage.getHeight())) * ((double) MAXIMUM_SCALESIZEINPIXEL)), MAXIMUM_SCALESIZEINPIXEL, false);
					/****************************************************}*/
                    } else {
						/*
						 * 1.2 Scale the height to half of the maximum size.
						 ***************************************************{*/
                        outputImage = Bitmap.createScaledBitmap(inputImage, (int) ((((double) inputImage.getWidth()) / ((double) inputImage.getHeight())) * ((double) MAXIMUM_SCALESIZEINPIXEL) / 2.0), MAXIMUM_SCALESIZEINPIXEL / 2, false);
					/****************************************************}*/
                    }
				/****************************************************}*/
                } else {
					/*
					 * 2. If image is the portrait style.
					 ***************************************************{*/
                    if ((inputImage.getWidth() > MAXIMUM_SCALESIZEINPIXEL)) {
						/*
						 * 2.1 Scale the width to the maximum size.
						 ***************************************************{*/
                        outputImage = Bitmap.createScaledBitmap(inputImage, MAXIMUM_SCALESIZEINPIXEL, (int) ((((double) inputImage.getHeight()) / ((double) inputImage.getWidth())) * ((double) MAXIMUM_SCALESIZEINPIXEL)), false);
					/****************************************************}*/
                    } else {
						/*
						 * 2.2 Scale the width to half of the maximum size.
						 ***************************************************{*/
                        outputImage = Bitmap.createScaledBitmap(inputImage, MAXIMUM_SCALESIZEINPIXEL / 2, (int) ((((double) inputImage.getHeight()) / ((double) inputImage.getWidth())) * ((double) MAXIMUM_SCALESIZEINPIXEL) / 2.0), false);
					/****************************************************}*/
                    }
				/****************************************************}*/
                }
            }

            if (inputImage != null) {
                inputImage.recycle();
            }
        } catch (Exception e) {
        }

        // Null when decoding failed, the image had a zero dimension or any step threw.
        return outputImage;
    }
	/*} end private static Bitmap loadImageFromLocalStorageEx(String fileFullPathString, int sampleRate) ***/

    /*****************************************************/
    public static void asynchronizeSetImageView(final ImageView imageView, final Bitmap defaultImage, final String imageURLString, final String temporaryDirectoryPathString, final int scaleRate) {
        // Fills an ImageView from a URL through the cached asynchronous download; the ImageView
        // keeps its current content until the callback fires on the calling thread.
        Utility.asynchronizeDownloadImageFromInternet(imageURLString, temporaryDirectoryPathString, scaleRate, new Utility.FinishedCallbackWithBitmap() {
            @Override
            public void finishedCallback(int result, Bitmap bmp) {
                // Any non-zero code or a null bitmap, including the 0-with-null case after a size
                // mismatch, shows defaultImage.
                if (result == 0 && bmp != null) {
                    imageView.setImageBitmap(bmp);
                } else {
                    imageView.setImageBitmap(defaultImage);
                }
            }
        });
    }
	/*} end public static void asynchronizeSetImageView(final ImageView imageView, final Bitmap defaultImage, final String imageURLString, final String temporaryDirectoryPathString, final int scaleRate) ****/

    /*****************************************************/
    public static void asynchronizeDownloadImageFromInternet(final String stringFileURL, final String localTemporaryDirectoryPath, final int sampleRate, final FinishedCallbackWithBitmap callback) {
		/****************************************************}*/
        if (callback == null) {
            // Without a callback the result could never reach the caller, so nothing is started
            // and no file is written.
            return;
        }
		/*****************************************************}*/

		/*
         * 1. If parameter invalid.
		 ***************************************************{*/
        if (stringFileURL == null || localTemporaryDirectoryPath == null) {
            // -92 is reported synchronously on the caller's thread, before any Handler or Thread
            // exists.
            if (callback != null) {
                callback.finishedCallback(-92, null);
            }
            return;
        }

        // Empty strings are rejected the same way as null, because they would yield an unusable
        // URL or a path rooted at "/".
        if (stringFileURL.length() == 0 || localTemporaryDirectoryPath.length() == 0) {
            if (callback != null) {
                callback.finishedCallback(-92, null);
            }
            return;
        }
		/****************************************************}*/

		/*
         * 2. Initial finished handler
		 ***************************************************{*/
        final Handler finishedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (callback != null) {
                    if (msg != null) {
                        // msg.what carries the result code and msg.obj the Bitmap or null; every
                        // message sent below uses obtainMessage(what, obj), so this cast only ever
                        // sees a Bitmap or null.
                        final Bitmap bmp = (Bitmap) msg.obj;
                        callback.finishedCallback(msg.what, bmp);
                    } else {
                        callback.finishedCallback(-1, null);
                    }
                }

                return;
            }
        };
		/****************************************************}*/

		/*
         * 2. Start to download file form URL file
		 ***************************************************{*/
        new Thread() {
            // Runs off the calling thread so the network calls don't block it; every exit path
            // sends exactly one message to finishedHandler.
            @Override
            public void run() {
                String localFileNameString;
                int fileExtensionNameIndex;
                File localFile;

				/*
                 * 1. Check the local temporary file is existed or not.
				 ***************************************************{*/
                fileExtensionNameIndex = stringFileURL.lastIndexOf('/');

                if (stringFileURL.lastIndexOf('/') == -1) {
                    localFileNameString = stringFileURL;
                } else {
                    localFileNameString = stringFileURL.substring(fileExtensionNameIndex);

                    if (localFileNameString == null) {
                        if (finishedHandler != null) {
                            final Message msg = finishedHandler.obtainMessage(-1, null);

                            if (msg != null) {
                                finishedHandler.sendMessage(msg);
                            }
                        }

                        return;
                    }
                }

                // Cache lookup: a file left by an earlier successful download is decoded and
                // returned without touching the network.
                final Bitmap bmp = loadImageFromLocalStorage(String.format("%s/%s", localTemporaryDirectoryPath, localFileNameString), sampleRate);

                // Cache hit: result 0 with the decoded bitmap, and the method ends here.
                if (bmp != null) {
                    if (finishedHandler != null) {
                        final Message msg = finishedHandler.obtainMessage(0, bmp);

                        if (msg != null) {
                            finishedHandler.sendMessage(msg);
                        }
                    }
                    return;
                }
				/****************************************************}*/

				/*
                 * 2. If download file existed?
				 ***************************************************{*/
                URL url;
                URLConnection urlConnect;

                try {
                    // Probe request: a GET whose only purpose is to check for HTTP 200 before the
                    // real download.
                    url = new URL(stringFileURL);
                    urlConnect = url.openConnection();

                    if (urlConnect != null) {
                        final HttpURLConnection temporaryHttpURLConnect = (HttpURLConnection) urlConnect;

                        temporaryHttpURLConnect.setRequestMethod("GET");
                        // 5-second connect and read timeouts; a timeout raises an exception, which
                        // is reported as -1 below.
                        temporaryHttpURLConnect.setConnectTimeout(5000);
                        temporaryHttpURLConnect.setReadTimeout(5000);
                        temporaryHttpURLConnect.connect();

                        if (temporaryHttpURLConnect.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            if (temporaryHttpURLConnect.getURL() != null) {
                                // getURL is the URL the probe ended at, which differs from the
                                // request only if a redirect was followed; its status is read here
                                // but not checked.
                                final HttpURLConnection urlConnection = (HttpURLConnection) temporaryHttpURLConnect.getURL().openConnection();

                                urlConnection.getResponseCode();
                            }
                        } else {
                            // Any status other than 200 ends the download with -1.
                            finishedHandler.sendMessage(finishedHandler.obtainMessage(-1, null));
                            return;
                        }
                    } else {
                        finishedHandler.sendMessage(finishedHandler.obtainMessage(-1, null));
                        return;
                    }
                } catch (Exception e) {
                    if (finishedHandler != null) {
                        final Message msg = finishedHandler.obtainMessage(-1, null);

                        if (msg != null) {
                            finishedHandler.sendMessage(msg);
                        }
                    }
                    return;
                }
				/****************************************************}*/

				/*
                 * 3. If download file is OK.
				 ***************************************************{*/
                URLConnection secondURLConnect;

                try {
                    // Second request to the original URL; this one's body is what gets saved.
                    url = new URL(stringFileURL);
                    secondURLConnect = url.openConnection();

                    if (secondURLConnect != null) {
                        final HttpURLConnection secondHttpURLConnect = (HttpURLConnection) secondURLConnect;

                        secondHttpURLConnect.setRequestMethod("GET");
                        secondHttpURLConnect.setConnectTimeout(5000);
                        secondHttpURLConnect.setReadTimeout(5000);
                        secondHttpURLConnect.connect();

                        // -1 when the server sends no Content-Length, for example with chunked
                        // encoding.
                        final int contentLength = secondHttpURLConnect.getContentLength();

                        // Only a known positive length can be checked against the bytes written,
                        // so other lengths skip the download and fall through to the final -1.
                        if (contentLength > 0) {
							/*
                             * 3.1 Create a empty local temporary file
							 ***************************************************{*/
                            String localFilePath;
                            localFilePath = String.format("%s/%s", localTemporaryDirectoryPath, localFileNameString);
                            localFile = new File(localFilePath);

                            // createNewFile returns false when the file already exists, for
                            // instance a cache file that failed to decode above; the block is then
                            // skipped and the thread ends with -1 at the bottom.
                            if (localFile.createNewFile()) {
                                final FileOutputStream fos = new FileOutputStream(localFile);

                                // 16 KiB per read; a 40,000-byte body takes three reads of 16384,
                                // 16384 and 7232 bytes, then a read returning -1 ends the loop.
                                final int bufferSize = 16 * 1024;
                                final byte[] buffer = new byte[bufferSize];
                                int downloadBytes;
                                int totalDownloadBytes = 0;

                                InputStream ins = secondHttpURLConnect.getInputStream();

								/*
								 * 3.2 Start to download file.
								 ***************************************************{*/
                                if (ins != null) {
                                    do {
                                        // read blocks until data arrives, the stream ends (-1) or
                                        // the 5-second read timeout throws.
                                        downloadBytes = ins.read(buffer);

                                        if (downloadBytes > 0) {
                                            fos.write(buffer, 0, downloadBytes);
                                            totalDownloadBytes += downloadBytes;
                                        }

                                    } while (downloadBytes > 0);

                                    // The stream is flushed and closed before the size check and
                                    // decode, so the decoder reads the complete file from disk.
                                    fos.flush();
                                    fos.close();
								/****************************************************}*/

									/*
                                     * 3.3 If downloaded file is the same size as header.
									 ***************************************************{*/
                                    if (contentLength == totalDownloadBytes) {
										/*
										 * 3.3.1 Decode the downloaded file.
										 ***************************************************{*/
                                        final Bitmap bitmap = loadImageFromLocalStorage(String.format("%s/%s", localTemporaryDirectoryPath, localFileNameString), sampleRate);
                                        // Decoded from the saved file with the caller's sample
                                        // rate; a body that isn't an image yields null and -1, but
                                        // the file stays in the cache directory.
                                        if (bitmap != null) {
                                            if (finishedHandler != null) {
                                                final Message msg = finishedHandler.obtainMessage(0, bitmap);

                                                if (msg != null) {
                                                    finishedHandler.sendMessage(msg);
                                                }
                                            }
                                            return;
                                        } else {
                                            if (finishedHandler != null) {
                                                final Message msg = finishedHandler.obtainMessage(-1, null);

                                                if (msg != null) {
                                                    finishedHandler.sendMessage(msg);
                                                }
                                            }
                                            return;
                                        }
									/****************************************************}*/
                                    } else {
										/*
										 * 3.3.2 File broken, remove it
										 ***************************************************{*/
                                        localFile.delete();
										/****************************************************}*/

                                        if (finishedHandler != null) {
                                            // After a size mismatch the partial file is deleted
                                            // and 0 is sent with a null bitmap;
                                            // asynchronizeSetImageView treats that as a failure
                                            // because the bitmap is null.
                                            final Message msg = finishedHandler.obtainMessage(0, null);

                                            if (msg != null) {
                                                finishedHandler.sendMessage(msg);
                                            }
                                        }
                                        return;
                                    }
								/****************************************************}*/
                                }
							/****************************************************}*/
                            }
						/****************************************************}*/
                        }
                    }
                } catch (Exception e) {
                    // Any exception during the second request, the file write or the decode is
                    // reported as -1.
                    if (finishedHandler != null) {
                        final Message msg = finishedHandler.obtainMessage(-1, null);

                        if (msg != null) {
                            finishedHandler.sendMessage(msg);
                        }
                    }
                    return;
                }
                // Reached when the length was unknown or zero, the file already existed or the
                // input stream was null.
                finishedHandler.sendMessage(finishedHandler.obtainMessage(-1, null));
				/****************************************************}*/
            }
        }.start();
		/****************************************************}*/
    }
	/*} end public static void asynchronizeDownloadImageFromInternet(final String stringFileURL, final String localTemporaryDirectoryPath, final int sampleRate, final FinishedCallbackWithBitmap callback) ***/

    /*****************************************************/
    public static Bitmap synchronizeDownloadImageFromInternet(final String stringFileURL) {
		/*
         * 1. If parameter invalid.
		 ***************************************************{*/
        if (stringFileURL == null) {
            // Synchronous variant that downloads into memory and returns the decoded bitmap, or
            // null on any failure; it blocks the calling thread for up to several timeouts and
            // writes no cache file.
            return null;
        }

        if (stringFileURL.length() == 0) {
            return null;
        }
		/****************************************************}*/

		/*
         * 2. If download file existed?
		 ***************************************************{*/
        URL url;
        URLConnection urlConnect;

        try {
            // Same probe as the asynchronous download: a GET that must return 200, followed by a
            // connection to the final URL whose status is ignored.
            url = new URL(stringFileURL);
            urlConnect = url.openConnection();

            if (urlConnect != null) {
                final HttpURLConnection temporaryHttpURLConnect = (HttpURLConnection) urlConnect;

                temporaryHttpURLConnect.setRequestMethod("GET");
                temporaryHttpURLConnect.setConnectTimeout(5000);
                temporaryHttpURLConnect.setReadTimeout(5000);
                temporaryHttpURLConnect.connect();

                if (temporaryHttpURLConnect.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    if (temporaryHttpURLConnect.getURL() != null) {
                        final HttpURLConnection urlConnection = (HttpURLConnection) temporaryHttpURLConnect.getURL().openConnection();

                        urlConnection.getResponseCode();
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
		/****************************************************}*/

		/*
         * 3. If download file is OK.
		 ***************************************************{*/
        URLConnection secondURLConnect;

        try {
            url = new URL(stringFileURL);
            secondURLConnect = url.openConnection();

            if (secondURLConnect != null) {
                final HttpURLConnection secondHttpURLConnect = (HttpURLConnection) secondURLConnect;

                secondHttpURLConnect.setRequestMethod("GET");
                secondHttpURLConnect.setConnectTimeout(5000);
                secondHttpURLConnect.setReadTimeout(5000);
                secondHttpURLConnect.connect();

                // The body is only accepted when the server announces a positive length; otherwise
                // the method falls to the final null.
                final int contentLength = secondHttpURLConnect.getContentLength();

                if (contentLength > 0) {
                    // The whole body is held in memory, so memory use equals the announced length
                    // plus the decoded bitmap.
                    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    final byte[] smallBuffet = new byte[16 * 1024];
                    int downloadBytes;
                    int totalDownloadBytes = 0;
                    InputStream ins;

					/*
                     * 3.1 Start to download file.
					 ***************************************************{*/
                    ins = secondHttpURLConnect.getInputStream();
                    if (ins != null) {
                        do {
                            downloadBytes = ins.read(smallBuffet);

                            if (downloadBytes > 0) {
                                // Stops as soon as the bytes read would go past the announced
                                // length: with Content-Length 10000 and 8000 already read, a read
                                // of 3000 exceeds the 2000 remaining and the method returns null.
                                if (downloadBytes > contentLength - totalDownloadBytes) {
                                    return null;
                                }
                                buffer.write(smallBuffet, 0, downloadBytes);
                                totalDownloadBytes += downloadBytes;
                            }

                        } while (downloadBytes > 0);
					/****************************************************}*/

						/*
                         * 3.2 If content of file is correct
						 ***************************************************{*/
                        if (totalDownloadBytes == contentLength) {
                            Bitmap bmp;
                            BitmapFactory.Options options4Decode;

                            options4Decode = new BitmapFactory.Options();
                            options4Decode.inPreferredConfig = Bitmap.Config.RGB_565;
                            options4Decode.inPurgeable = true;
                            options4Decode.inInputShareable = true;
                            // Always decodes at sample size 2 (IMAGE_SMALL_SAMPLERATE), halving
                            // width and height whatever size the image is.
                            options4Decode.inSampleSize = IMAGE_SMALL_SAMPLERATE;

                            // The size check above guarantees the array holds exactly
                            // contentLength bytes; decodeByteArray returns null for data that
                            // isn't an image.
                            final byte[] data = buffer.toByteArray();
                            bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options4Decode);

                            return bmp;
                        } else {
                            return null;
                        }
					/****************************************************}*/
                    }
				/****************************************************}*/
                }
            }
        } catch (Exception e) {
        }
		/****************************************************}*/

        return null;
    }
	/*} end public static Bitmap synchronizeDownloadImageFromInternet(final String stringFileURL) ***/

    /*****************************************************/
    public static boolean synchronizeDownloadImageFromInternet(final String stringFileURL, final String localFilePath) {
		/*
         * 1. If parameter invalid.
		 ***************************************************{*/
        if (stringFileURL == null || localFilePath == null || stringFileURL.length() == 0 || localFilePath.length() == 0) {
            // Downloads a URL to an exact file path and returns true only when the written size
            // equals Content-Length; unlike the cached variant it never decodes the file, so any
            // file type works.
            return false;
        }

        if (stringFileURL.substring(stringFileURL.lastIndexOf('/')) == null) {
            return false;
        }
		/****************************************************}*/

		/*
         * 2. If download file existed?
		 ***************************************************{*/
        URL url;
        URLConnection urlConnect;

        try {
            // Probe request identical to the other downloads; failure or a non-200 status returns
            // false without creating a file.
            url = new URL(stringFileURL);
            urlConnect = url.openConnection();

            if (urlConnect != null) {
                final HttpURLConnection temporaryHttpURLConnect = (HttpURLConnection) urlConnect;

                temporaryHttpURLConnect.setRequestMethod("GET");
                temporaryHttpURLConnect.setConnectTimeout(5000);
                temporaryHttpURLConnect.setReadTimeout(5000);
                temporaryHttpURLConnect.connect();

                if (temporaryHttpURLConnect.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    if (temporaryHttpURLConnect.getURL() != null) {
                        final HttpURLConnection urlConnection = (HttpURLConnection) temporaryHttpURLConnect.getURL().openConnection();

                        urlConnection.getResponseCode();
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
		/****************************************************}*/

		/*
         * 3. If download file is OK.
		 ***************************************************{*/
        URLConnection secondURLConnect;

        try {
            url = new URL(stringFileURL);
            secondURLConnect = url.openConnection();

            if (secondURLConnect != null) {
                final HttpURLConnection secondHttpURLConnect = (HttpURLConnection) secondURLConnect;

                secondHttpURLConnect.setRequestMethod("GET");
                secondHttpURLConnect.setConnectTimeout(5000);
                secondHttpURLConnect.setReadTimeout(5000);
                secondHttpURLConnect.connect();

                // An unknown (-1) or zero length returns false at the end without creating the
                // file.
                final int contentLength = secondHttpURLConnect.getContentLength();

                if (contentLength > 0) {
					/*
                     * 3.1 Create a empty local temporary file
					 ***************************************************{*/
                    File localFile;
                    localFile = new File(localFilePath);

                    // An existing file at localFilePath makes createNewFile return false, so the
                    // method returns false and leaves that file untouched.
                    if (localFile.createNewFile()) {
                        final FileOutputStream fos = new FileOutputStream(localFile);

                        final byte[] buffer = new byte[16 * 1024];
                        int downloadBytes;
                        int totalDownloadBytes = 0;

                        InputStream ins;

						/*
						 * 3.2 Start to download file.
						 ***************************************************{*/
                        ins = secondHttpURLConnect.getInputStream();

                        if (ins != null) {
                            do {
                                downloadBytes = ins.read(buffer);

                                if (downloadBytes > 0) {
                                    fos.write(buffer, 0, downloadBytes);
                                    totalDownloadBytes += downloadBytes;
                                }

                            } while (downloadBytes > 0);

                            // The stream is closed before the size check so the delete below works
                            // on a closed file.
                            fos.flush();
                            fos.close();
					/****************************************************}*/

							/*
                             * 3.3 If content of file is correct
							 ***************************************************{*/
                            if (contentLength == totalDownloadBytes) {
                                // The file is complete, but its content isn't checked beyond its
                                // length.
                                return true;
                            } else {
								/*
								 * 3.3.1 Size mismatch, remove the local file.
								 ***************************************************{*/
                                localFile.delete();
						/****************************************************}*/

                                return false;
                            }
					/****************************************************}*/
                        }
					/****************************************************}*/
                    }
                /****************************************************}*/
                }
                /****************************************************}*/
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }
	/*} end public static boolean synchronizeDownloadImageFromInternet(final String stringFileURL, final String localFilePath) ***/
	/****************************************************}*/

    /*****************************************************/
    public static void asynchronizeDownloadFileFromURL(final String stringFileURL, final String localTemporaryDirectoryPath, final ProgressCallback progressCallback, final FinishedCallbackWithPath finishedCallback) {
        // Downloads a file of any type into a directory with per-chunk progress reports; 16 KiB is
        // the largest amount read, and so the largest progress step, per loop.
        final int bufferSize = 16 * 1024;

		/*
         * 1. If parameter invalid.
		 ***************************************************{*/
        if (stringFileURL != null && localTemporaryDirectoryPath != null) {
		/****************************************************}*/
        } else {
            // Only null is rejected here; an empty URL fails later when the URL is parsed, and is
            // reported as -1 through the handler.
            if (finishedCallback != null) {
                finishedCallback.finishedCallback(-92, null);
            }
            return;
        }
		/****************************************************}*/

		/*
         * 2. Initial progress handler
		 ***************************************************{*/
        final Handler progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.arg1 is bytes written so far and msg.arg2 the Content-Length; messages are
                // queued in send order, so reported totals only grow.
                if (progressCallback != null) {
                    progressCallback.progressCallback(msg.arg1, msg.arg2);
                }
            }
        };
		/****************************************************}*/

		/*
         * 3. Initial finished handler
		 ***************************************************{*/
        final Handler finishedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (finishedCallback != null) {
                    // msg.what is 0 or -1, and msg.obj the full file path on success and null
                    // otherwise.
                    finishedCallback.finishedCallback(msg.what, (String) msg.obj);
                }
            }
        };
		/****************************************************}*/

		/*
         * 4. Start to download file form URL file
		 ***************************************************{*/
        new Thread() {
            // Background thread for both requests and the file write; each exit sends one message
            // to finishedHandler.
            @Override
            public void run() {
                final HttpURLConnection firstHttpURLConnect;
                URL url;

                try {
                    url = new URL(stringFileURL);
                    firstHttpURLConnect = (HttpURLConnection) url.openConnection();

                    firstHttpURLConnect.setRequestMethod("GET");
                    firstHttpURLConnect.setConnectTimeout(5000);
                    firstHttpURLConnect.setReadTimeout(5000);
                    firstHttpURLConnect.connect();

                    if (firstHttpURLConnect.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        if (firstHttpURLConnect.getURL() != null) {
                            final HttpURLConnection urlConnection = (HttpURLConnection) firstHttpURLConnect.getURL().openConnection();

                            // Unlike the image downloads, this one also requires the redirected
                            // URL to answer 200 and stops with -1 otherwise.
                            if(urlConnection.getResponseCode()!=HttpURLConnection.HTTP_OK)
                            {
                                finishedHandler.sendMessage(finishedHandler.obtainMessage(-1, null));
                                return;
                            }
                        }
                    } else {
                        finishedHandler.sendMessage(finishedHandler.obtainMessage(-1, null));
                        return;
                    }
                } catch (Exception e) {
                    if (finishedHandler != null) {
                        final Message msg = finishedHandler.obtainMessage(-1, null);

                        if(msg != null) {
                            finishedHandler.sendMessage(msg);
                        }
                    }
                    return;
                }

                try {
                    final HttpURLConnection secondHttpURLConnect;
                    URL secondURL;

                    secondURL = new URL(stringFileURL);
                    secondHttpURLConnect = (HttpURLConnection) secondURL.openConnection();

                    secondHttpURLConnect.setRequestMethod("GET");
                    // The download connection gives 3 seconds to connect and 10 seconds per read,
                    // longer than the probe's 5-second read timeout.
                    secondHttpURLConnect.setConnectTimeout(3000);
                    secondHttpURLConnect.setReadTimeout(10000);
                    secondHttpURLConnect.connect();

					/*
                     * 4.1 Start to download file.
					 ***************************************************{*/
                    final int index = stringFileURL.lastIndexOf('/');
                    String fileFullPathString = null;

                    if (index != -1) {
                        String fileNameString;

                        fileNameString = stringFileURL.substring(index);
                        fileFullPathString = localTemporaryDirectoryPath + fileNameString;
                    }

                    final int contentLength = secondHttpURLConnect.getContentLength();
                    // A URL without '/' leaves the path null, so new File throws
                    // NullPointerException, which the catch reports as -1.
                    final File localFile = new File(fileFullPathString);
                    // The return value is ignored; opening the FileOutputStream truncates an
                    // existing file, so an earlier download at the same path is overwritten.
                    localFile.createNewFile();

                    FileOutputStream fos = new FileOutputStream(localFile);
                    byte[] buffer = new byte[bufferSize];
                    int downloadBytes;
                    int totalDownloadBytes = 0;

                    InputStream ins = secondHttpURLConnect.getInputStream();

                    do {
                        downloadBytes = ins.read(buffer);
                        if (downloadBytes > 0) {
                            fos.write(buffer, 0, downloadBytes);
                            totalDownloadBytes += downloadBytes;

                            if (progressHandler != null) {
                                // One progress message per chunk written; with an unknown length
                                // arg2 is -1, so callers must not divide by it blindly.
                                final Message msg = progressHandler.obtainMessage(0, totalDownloadBytes, contentLength);

                                if (msg != null) {
                                    progressHandler.sendMessage(msg);
                                }
                            }
                        }

                    } while (downloadBytes > 0);

                    fos.flush();
                    fos.close();
					/****************************************************}*/

                    if (finishedHandler != null) {
                        // Success is reported once the stream ends, whether or not the byte count
                        // matched Content-Length.
                        final Message msg = finishedHandler.obtainMessage(0,fileFullPathString);

                        if(msg != null) {
                            finishedHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    if (finishedHandler != null) {
                        final Message msg = finishedHandler.obtainMessage(-1, null);

                        if(msg != null) {
                            finishedHandler.sendMessage(msg);
                        }
                    }
                }
            }
        }.start();
		/****************************************************}*/
    }
	/*} end public static void asynchronizeDownloadFileFromURL(final String stringFileURL, final String localTemporaryDirectoryPath, final ProgressCallback progressCallback, final FinishedCallbackWithPath finishedCallback) ***/

    /*****************************************************/
    public static boolean isPackageInstalled(Context ctx, String appBundleName) {
		/*
         * 1. Initial parameter
		 ***************************************************{*/
        PackageManager packageMgr = ctx.getPackageManager();
		/****************************************************}*/

		/*
         * 2. Execute test function
		 ***************************************************{*/
        try {
            if (ctx != null) {
                // getPackageInfo throws NameNotFoundException for a package that isn't installed;
                // the catch turns that into false. GET_ACTIVITIES also loads the activity list,
                // which the result doesn't use.
                PackageInfo packageInfo = packageMgr.getPackageInfo(appBundleName, PackageManager.GET_ACTIVITIES);

                if (packageInfo != null) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
        }
		/****************************************************}*/

        return false;
    }
	/*} end public static boolean isPackageInstalled(Context ctx, String appBundleName) ***/

    /*****************************************************/
    public static void startExternalApp(Context ctx, String appBundleName) {
        // Starts another installed app by its package name; all failures, including a missing
        // package, are swallowed and nothing tells the caller.
        try {
			/*
             * 1. Initial parameter
			 ***************************************************{*/
            PackageManager packageMgr = ctx.getPackageManager();

            if(packageMgr != null) {
				/****************************************************}*/

				/*
                 * 2. Start external app
				 ***************************************************{*/
                Intent intent = packageMgr.getLaunchIntentForPackage(appBundleName);

                // getLaunchIntentForPackage returns null when the package isn't installed or has
                // no launcher activity; nothing is started then.
                if(intent != null) {
                    // The application context is used so the launch doesn't depend on the lifetime
                    // of the passed context.
                    ctx.getApplicationContext().startActivity(intent);
                }
				/****************************************************}*/
            }
        } catch (Exception e) {

        }
    }
	/*} end public static void startExternalApp(Context ctx, String appBundleName) ***/

    /*****************************************************/
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Turns any Drawable into a Bitmap: a BitmapDrawable hands back the bitmap it wraps, and
        // anything else is drawn once into a new ARGB_8888 bitmap.
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables with no intrinsic size report -1, and createBitmap throws
            // IllegalArgumentException for non-positive dimensions, so such drawables can't be
            // converted here.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw, or the drawable paints into its default, empty
            // rectangle.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }
    /*} end public static Bitmap drawableToBitmap(Drawable drawable) ***/

    /*****************************************************/
    public static int getListViewItemMeasureHeight(Context ctx, Adapter adapter, int index) {
        // Measures the natural height of one adapter row by building its view off-screen; this is
        // useful for sizing a list to fit its content.
        int viewHeight;

        try {
            FrameLayout tempFrameLayout = new FrameLayout(ctx);
            // The temporary FrameLayout is passed as the parent so the row's layout parameters are
            // resolved against a real ViewGroup when it is inflated.
            View itemView = adapter.getView(index, null, tempFrameLayout);

            if (itemView != null) {
                tempFrameLayout.addView(itemView);
                // Both axes are measured without constraint, so the height is what the row asks
                // for on its own rather than what a given list width would allow.
                itemView.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
                viewHeight = itemView.getMeasuredHeight();

                return viewHeight;
            }
        } catch (Exception e) {
        }

        // 50 is the fallback when the adapter returns no view or building or measuring throws.
        return 50;
    }
    /*} end public static int getListViewItemMeasureHeight(Context ctx, Adapter adapter, int index) ***/

    /*****************************************************/
    public static String getAppVersion(Context ctx) {
		/*
         * 1. Initial parameter
		 ***************************************************{*/
        PackageManager packageMgr = ctx.getPackageManager();
		/****************************************************}*/

		/*
         * 2. Read version name
		 ***************************************************{*/
        try {
            // Returns this app's own versionName, or "0" when it can't be read; a manifest without
            // versionName yields null rather than "0".
            if (ctx != null) {
                PackageInfo packageInfo = packageMgr.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);

                if (packageInfo != null) {
                    final String versionCodeString = packageInfo.versionName;

                    return versionCodeString;
                }
            }
        } catch (Exception e) {
        }
		/****************************************************}*/

        return "0";
    }
	/*} end public static String getAppVersion(Context ctx) ***/

    public static String getPackageVersion(Context ctx, String appBundleName) {
		/*
         * 1. Initial parameter
		 ***************************************************{*/
        PackageManager packageMgr = ctx.getPackageManager();
		/****************************************************}*/

		/*
         * 2. Execute test function
		 ***************************************************{*/
        try {
			/*
             * 2.1 If context valid
			 ***************************************************{*/
            if (ctx != null) {
            /****************************************************}*/

				/*
                 * 2.2 If get installed app object
				 ***************************************************{*/
                packageMgr.getPackageInfo(appBundleName, PackageManager.GET_ACTIVITIES);
				/****************************************************}*/
            }
        } catch (Exception e) {
        }
		/****************************************************}*/

        return "0";
    }

    /*****************************************************/
    public static void installApp(String rawAPKFileRelatedURIString) {
        // Installs an APK by running "pm install -r" through su, so it only works on a device
        // where su is available; -r replaces an existing installation.
        try {
            // The path is single-quoted so the shell treats it as one argument
            Runtime.getRuntime().exec(new String[]{"su", "-c", "pm install -r '" + rawAPKFileRelatedURIString.replace("'", "'\\''") + "'"});
        } catch (Exception e) {
            // exec returns as soon as the process starts; the install runs on in the background
            // and its exit code and output are never read, so failures inside pm go unreported.
            e.printStackTrace();
        }
    }
	/*} end public static void installApp(String rawAPKFileRelatedURIString) ***/

    /*****************************************************/
    public static boolean isTablet(Context ctx) {
		/*
         * 1. Initial parameter
		 ***************************************************{*/
        if (ctx != null) {
            // Reports whether the screen size class is large or larger; a null context, resources
            // or configuration gives false.
            Resources res = ctx.getResources();

            if (res != null) {
                Configuration config = res.getConfiguration();

                if (config != null) {
                /****************************************************}*/

					/*
                     * 2. Execute judgement
					 ***************************************************{*/
                    if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                        // The mask isolates the size bits of screenLayout, whose values rise from
                        // SMALL to XLARGE, so both SIZE_LARGE and SIZE_XLARGE reach this line.
                        return true;
                    }
                /****************************************************}*/
                }
            }
        }
		/****************************************************}*/

        return false;
    }
	/*} end public static boolean isTablet(Context ctx) ***/

    /*****************************************************/
    public static boolean isFileExistedAtURL(final String fileURLString) {
        // Checks with a HEAD request whether a URL answers 200 and announces a positive length; no
        // body is downloaded.
        HttpURLConnection connection = null;

        try {
            URL url = new URL(fileURLString);
            connection = (HttpURLConnection) url.openConnection();

            if (connection != null) {
                // HEAD asks for the headers only, which is all the length and status checks need.
                connection.setRequestMethod("HEAD");
                connection.setDoInput(false);
                connection.setDoOutput(false);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.connect();

                // Reading the length forces the response headers to be read, so the status code is
                // still available after the disconnect below.
                int urlFileSize = connection.getContentLength();
                connection.disconnect();

                // A 200 response without Content-Length reports -1 and therefore counts as not
                // existing.
                if (urlFileSize > 0 && (connection.getResponseCode() == HttpURLConnection.HTTP_OK)) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            if (connection != null) {
                connection.disconnect();
            }

            return false;
        }

        return false;
    }
	/*} end public static boolean isFileExistedAtURL(final String fileURLString) ***/

    /*****************************************************/
    public static void debug(String content) {
        // Writes the text to the error log priority; a null content string goes straight to Log.e.
        Log.e("", content);
    }
	/*} end public static void debug(String content) ***/

    /*****************************************************/
    public static String encryptStringToSHA256(final String originalTextString) {
        // Returns the SHA-256 digest of the text as 64 lowercase hex characters, or the initial
        // empty string when the digest can't be produced.
        String encryptTextString;
        MessageDigest md;

        encryptTextString = "";

        try {
            md = MessageDigest.getInstance("SHA-256");

            if (md == null) {
                return encryptTextString;
            }

            // getBytes uses the platform default charset, so the same text hashes the same only
            // where that charset is the same.
            md.update(originalTextString.getBytes());
            byte byteData[] = md.digest();

            if (byteData == null) {
                return encryptTextString;
            }

            if (byteData.length <= 0) {
                return encryptTextString;
            }

            try {
                encryptTextString = "";

                for (int i = 0; i < byteData.length; i++) {
                    // Masking with 0xff turns a signed byte into 0..255 before formatting: byte -1
                    // becomes 255 and prints "ff", byte 10 prints "0a".
                    encryptTextString += String.format("%02x", byteData[i] & 0xff);
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }

        return encryptTextString;
    }
    /*} end public static String encryptStringToSHA256(final String originalTextString) ***/

    /*****************************************************/
    public static void displayErrorAlertDialog(Context ctx, int stringIDConst) {
        // Shows a modal error dialog with the given string resource as its message; a context that
        // can't host a dialog, or an unknown resource ID, throws and the exception is swallowed.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(ctx.getString(R.string.dialog_title_error));     // Set Alert Title
            builder.setMessage(ctx.getString(stringIDConst));   // Set Alert Dialog Message
            // A null listener on the OK button means clicking it only closes the dialog.
            builder.setPositiveButton(ctx.getString(R.string.action_ok), null);
            AlertDialog alert = builder.create();
            if (alert != null) {
                alert.show();
            }
        }
        catch (Exception e) {}
    }
    /*} end public static void displayErrorAlertDialog(Context ctx, int stringIDConst) ***/

    /*****************************************************/
    private static Bitmap loadImageFromLocalStorageWithSpecifiedSize(String fileFullPathString, int specifiedSize, int sampleRate) {
        // Decodes a cached file only if its size on disk equals specifiedSize, so a partial or
        // truncated download is treated as absent.
        BitmapFactory.Options options;
        Bitmap bmp4Return;

		/*
         * 1. If file is correct
		 ***************************************************{*/
        File cacheFile;

        cacheFile = new File(fileFullPathString);

        // File.length returns 0 for a missing file, so this comparison alone would accept a
        // missing file when specifiedSize is 0; the exists check below covers that case.
        if (cacheFile.length() != specifiedSize) {
            return null;
        }

        // With specifiedSize 0 and no file, the length check above passes (0 == 0) and this check
        // returns null.
        if (!cacheFile.exists()) {
            return null;
        }
		/****************************************************}*/

		/*
         * 2. Initialize options & temporary object for returning value.
		 ***************************************************{*/
        bmp4Return = null;

        options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = sampleRate;
		/****************************************************}*/

		/*
         * 2. If local file existed
		 ***************************************************{*/
        System.gc();

        try {
            InputStream ins;

            ins = new FileInputStream(fileFullPathString);
            bmp4Return = BitmapFactory.decodeStream(ins, null, options);
            ins.close();
        } catch (Exception e) {
        }
		/****************************************************}*/

        return bmp4Return;
    }
    /*} end private static Bitmap loadImageFromLocalStorageWithSpecifiedSize(String fileFullPathString, int specifiedSize, int sampleRate) ***/

    /*****************************************************/
    public static String executeHTTPQuery(String queryURLString) {
        // Runs a GET and returns the response body as text, or null when no response or entity
        // arrives or the request fails before reading starts.
        HttpClient httpclient;
        HttpResponse response;
        HttpGet httpget;
        BufferedReader reader;
        StringBuilder builder;
        InputStream content;

        /*
         * 1. Initial parameters
		 ***************************************************{*/
        builder = null;
        httpclient = new DefaultHttpClient();
        httpget = new HttpGet(queryURLString);
		/****************************************************}*/

		/*
         * 2. Execute query
		 ***************************************************{*/
        try {
            // Both socket-read and connect timeouts are set to 15 seconds through the client's
            // string parameter names.
            httpclient.getParams().setParameter("http.socket.timeout", 15000);
            httpclient.getParams().setParameter("http.connection.timeout", 15000);
            response = httpclient.execute(httpget);

            if (response == null) {
                httpclient.getConnectionManager().shutdown();
                return null;
            }

            HttpEntity entity = response.getEntity();
            if (entity == null) {
                httpclient.getConnectionManager().shutdown();
                return null;
            }

            builder = new StringBuilder();
            content = entity.getContent();

            if (content != null) {
                reader = new BufferedReader(new InputStreamReader(content, "UTF-8"));

                String line;

                // readLine strips line breaks and append adds none back, so a body of "a\nb" comes
                // back as "ab". The HTTP status isn't checked, so an error page's body is returned
                // like any other.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                content.close();
            }
        } catch (Exception e) {
        }
		/****************************************************}*/

        httpclient.getConnectionManager().shutdown();
        // An exception after the StringBuilder was created returns whatever had been read by then
        // rather than null.
        return (builder != null) ? builder.toString() : null;
    }
    /*} end public static String executeHTTPQuery(String queryURLString) ***/

    /*****************************************************/  
    public static final String md5Encrypt(String originalTextString)  
    {
    	// Returns the MD5 digest of the text as 32 uppercase hex characters.
    	String md5TextString;
    	
    	md5TextString = null;

    	/*
    	 * 1. Encrypt to MD5
    	 ***************************************************{*/
        try {
            StringBuffer temporaryBuffer = new StringBuffer();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(originalTextString.getBytes());
            byte md5ByteArray[] = md.digest();
            int i;
            
            for(i = 0; i < md5ByteArray.length; i++) {  
                int value = md5ByteArray[i];  
                
                // Converts the signed byte to 0..255: -1 becomes 255.
                if(value < 0) {  
                    value += 256;  
                }

                // Pads single hex digits so each byte always gives two characters: 5 prints "05",
                // not "5".
                if(value < 16) {  
                	temporaryBuffer.append("0");
                }

                temporaryBuffer.append(Integer.toHexString(value));
            }

            md5TextString = temporaryBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();  
            md5TextString = null;
        }
    	/****************************************************}*/
    	
    	return md5TextString.toUpperCase();
    }
	/*} end public static final String md5Encrypt(String originalTextString) ***/

    /*****************************************************/
    public static String getCurrentVersion(Context ctx) {
		/*
         * 1. Initial parameter
		 ***************************************************{*/
        if (ctx == null) {
            // A null context returns null, unlike getAppVersion, which returns "0" on failure.
            return null;
        }

        PackageManager packageMgr = ctx.getPackageManager();
		/****************************************************}*/

		/*
         * 2. Read version name
		 ***************************************************{*/
        try {
            if (packageMgr != null) {
                // Flags 0 load only the basic package information, which already includes
                // versionName.
                PackageInfo packageInfo = packageMgr.getPackageInfo(ctx.getPackageName(), 0);

                if (packageInfo != null) {
                    final String versionCodeString = packageInfo.versionName;

                    return versionCodeString;
                }
            }
        } catch (Exception e) {
        }
		/****************************************************}*/

        return null;
    }
	/*} end public static String getCurrentVersion(Context ctx) ***/

    /*****************************************************/
    public static boolean needUpdate(String currentVersionString, String compareToVersionString) {
    	// Returns true only when the current version is strictly lower than the compared one,
    	// compared as three integer parts from most to least significant.
    	boolean bUpdate;
    	
    	bUpdate = false;

		/*
         * 1. Check is correct
		 ***************************************************{*/
    	if (currentVersionString == null) {
    		return bUpdate;
		}
    	
    	if (compareToVersionString == null) {
    		return bUpdate;
		}
		/****************************************************}*/

		/*
         * 2. Check is correct
		 ***************************************************{*/
    	try {
    		/*
			 * 2.1 Preprocess the source string
			 ***************************************************{*/
    		String[] currentVersionSubstringArray, compareToVersionSubstringArray;

    		// Dots and commas both separate parts: "1.2.3" and "1,2,3" both give ["1","2","3"].
    		// split drops trailing empty strings, so "1.2." gives two parts.
    		currentVersionSubstringArray = currentVersionString.replace(".", ",").split(",");
    		compareToVersionSubstringArray = compareToVersionString.replace(".", ",").split(",");

    		// Anything other than exactly three parts on both sides returns false, so "1.2"
    		// against "1.2.3" never reports an update.
    		if (currentVersionSubstringArray == null || 
    			compareToVersionSubstringArray == null ||
    			currentVersionSubstringArray.length != compareToVersionSubstringArray.length ||
    			currentVersionSubstringArray.length != 3) {
    			return bUpdate;
			}
			/****************************************************}*/
    		
    		/*
			 * 2.1 Check the first value of version
			 ***************************************************{*/
    		if (Integer.valueOf(currentVersionSubstringArray[0]) < Integer.valueOf(compareToVersionSubstringArray[0])) {
    			// Major part is lower: "1.9.9" against "2.0.0" needs an update regardless of the
    			// other parts.
    			bUpdate = true;

    			return bUpdate;
    		} else if (Integer.valueOf(currentVersionSubstringArray[0]).intValue() == Integer.valueOf(compareToVersionSubstringArray[0]).intValue()) {
    			// Parts are compared as integers, not as text: "1.2.9" against "1.10.0" has equal
    			// majors and 2 < 10, so the result is true.
    			if (Integer.valueOf(currentVersionSubstringArray[1]) < Integer.valueOf(compareToVersionSubstringArray[1])) {
		    		bUpdate = true;

    				return bUpdate;
				} else if (Integer.valueOf(currentVersionSubstringArray[1]).intValue() ==  Integer.valueOf(compareToVersionSubstringArray[1]).intValue()) {
		    		if (Integer.valueOf(currentVersionSubstringArray[2]) < Integer.valueOf(compareToVersionSubstringArray[2])) {
		    			bUpdate = true;

				    	return bUpdate;
					}
				}
			}
			/****************************************************}*/
		} catch (Exception e) {
    		// A non-numeric part such as "1.2.3a" throws NumberFormatException, which is printed
    		// and leaves the result false.
    		e.printStackTrace();
		}
		/****************************************************}*/
    	
    	return bUpdate;
    }
	/*} end public static boolean needUpdate(String currentVersionString, String compareToVersionString) ***/

    /*****************************************************/
    public static boolean isLeapYear(final int year) {
		/*
         * 1. Check is leap year
		 ***************************************************{*/
    	if (year % 4 == 0) {
    		// Gregorian rule: a multiple of 4 is a leap year unless it is a multiple of 100 that
    		// isn't also a multiple of 400, so 104 and 400 give true and 100 gives false. Java's %
    		// keeps the sign, but a remainder of 0 is still 0, so negative multiples are judged
    		// the same way.
    		if (year % 100 == 0) {
    			if (year % 400 == 0) {
    				return true;
    			} else {
    				return false;
    			}
    		} else {
    			return true;
    		}
    	} else {
    		return false;
    	}
		/****************************************************}*/
    }
	/*} end public static boolean isLeapYear(final int year) ***/

    /*****************************************************/
    public static String generateRandomString(final int length) {
    	// Builds a string of the given length from digits and upper- and lower-case ASCII letters;
    	// lengths of 0 or less return null rather than an empty string.
    	String returnString;

		/*
         * 1. Generate random string
		 ***************************************************{*/
    	if (length <= 0) {
    		return null;
		}
    	
    	returnString = null;
    	
    	for (int i = 0; i < length; i++) {
    		if (returnString == null) {
    			// Math.random() * 62 lies in [0, 62), so the cast gives an index from 0 to 61,
    			// exactly covering the 62 characters; the first character starts the string and
    			// the rest are appended.
    			returnString = String.valueOf("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt((int) (Math.random() * 62)));
    			
    			continue;
			}
    		
    		returnString += String.valueOf("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt((int) (Math.random() * 62)));
		}
		/****************************************************}*/
    	
    	return returnString;
    }

	/*****************************************************/
}

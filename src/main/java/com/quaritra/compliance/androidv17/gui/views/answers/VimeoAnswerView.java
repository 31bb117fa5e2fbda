/*
 * Shows a clickable thumbnail for the Vimeo video whose id is the answer text. createView stacks a
 * progress bar, a hidden image view and a hidden error text, then starts LoadEmbedTask on the
 * application's network executor. The task first tries a serialized VimeoVideo cached in the Vimeo
 * storage directory. On a miss it fetches the oEmbed JSON, caches the parsed result and downloads
 * the thumbnail. onPostExecute replaces the progress bar with either the thumbnail or the error
 * text. The video field is written by the background task and read by the image's click listener,
 * which opens VimeoActivity for that id.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.StorageService;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.gui.activities.VimeoActivity;
import com.quaritra.compliance.androidv17.structures.VimeoVideo;
import com.quaritra.compliance.androidv17.utils.NetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class VimeoAnswerView extends AnswerView
{
    /**
     * oEmbed endpoint prefix; the video id is appended to it in doInBackground.
     */
    private static final String EMBED_URL = "http://vimeo.com/api/oembed.json?url=http%3A//vimeo.com/";

    private final ProgressBar progressBar;
    private final ImageView imageView;
    private final TextView textView;
    /**
     * Set only inside LoadEmbedTask.doInBackground, on the executor thread.
     */
    private VimeoVideo video;

    /**
     * Initializes a new instance of the {@link VimeoAnswerView} class.
     *
     * @param context     the context of the application.
     * @param answer      the answer this view is associated with.
     * @param question    the question this view is associated with.
     * @param auditBundle {@link AuditBundle} with which this view is associated.
     */
    public VimeoAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle auditBundle)
    {
        super(context, answer, question, auditBundle);

        this.progressBar = new ProgressBar(context);
        this.imageView = new ImageView(context);
        this.textView = new TextView(context);
    }

    @Override
    protected View createView()
    {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // add empty loading panel
        layout.addView(this.progressBar, llp);

        // create empty image view for thumbnail
        this.imageView.setVisibility(View.GONE);
        // The image becomes visible only when the task returns a bitmap, and every such path
        // assigns video first, so a click always finds video set.
        this.imageView.setOnClickListener(this.listener);
        layout.addView(this.imageView, llp);

        // create text view for error
        this.textView.setText(R.string.performAuditScreenUnableToLoadVimeoVideo);
        this.textView.setVisibility(View.GONE);
        layout.addView(this.textView, llp);

        // load the video information
        (new LoadEmbedTask()).executeOnExecutor(CmoApplication.getInstance().getNetBackgroundExecutor());

        return layout;
    }

    @Override
    public void applyReadOnly()
    {
    }

    @Override
    public void resetValue()
    {
    }

    private final View.OnClickListener listener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            // Opens the player for the id taken from answerText, whether that id came from the
            // cache or from a fresh fetch.
            VimeoActivity.startActivity(v.getContext(), video.videoId);
        }
    };

    /**
     * Resolves the cache locations when constructed, loads or fetches metadata and the thumbnail
     * in doInBackground, and updates the three views in onPostExecute.
     */
    private class LoadEmbedTask extends AsyncTask<Void, Void, Bitmap>
    {
        private final File vimeo;
        private final File thumbnails;

        public LoadEmbedTask()
        {
            this.vimeo = StorageService.getInstance().getVimeoDir();
            // With no Vimeo directory, both locations stay null, and the cache and thumbnail
            // helpers then return null, disabling caching.
            this.thumbnails = this.vimeo == null ? null : new File(this.vimeo.getPath() + "/thumbnails");

            StorageService.getInstance().createIfNotExists(this.thumbnails);
        }

        @Override
        protected Bitmap doInBackground(Void... params)
        {
            // attempt to load from cache
            video = loadVideoFromCache(getCachedVimeoVideoFile());

            // if we didn't possess the video information, then load it
            if (video == null)
            {
                video = new VimeoVideo();
                // The cache file name and the oEmbed request both use answerText as the video id.
                video.videoId = answer.answerText;

                try
                {
                    // build video url
                    StringBuilder sb = new StringBuilder(EMBED_URL);
                    sb.append(video.videoId);

                    // load video information page
                    String json = NetUtils.loadPage(sb.toString());
                    // A null page skips parsing and caching and falls through to return null,
                    // which shows the error text.
                    if (json != null)
                    {
                        // parse video information JSON
                        JSONObject jsonObj = new JSONObject(json);
                        // Throws before anything is cached if any expected key is missing, so
                        // partial metadata is never written to disk.
                        parseJson(jsonObj);

                        // save video information to cache
                        saveVideoToCache(getCachedVimeoVideoFile(), video);

                        // try to load thumbnail
                        File thumbFile = getCachedThumbnailFile();
                        if (thumbFile != null)
                        {
                            // download thumbnail to file
                            NetUtils.downloadFile(video.thumbnailUrl, thumbFile);
                            // BitmapFactory.decodeFile returns null for a missing or undecodable
                            // file, which leads to the error text.
                            return BitmapFactory.decodeFile(thumbFile.getPath());
                        }
                    }
                }
                catch (IOException e)
                {
                    Timber.w(CmoApplication.TAG, "unable to load page Vimeo oEmbed for video id " + answer.getAnswerValue());
                    e.printStackTrace();
                }
                catch (JSONException e)
                {
                    Timber.w(CmoApplication.TAG, "malformed JSON Vimeo oEmbed for video id " + answer.getAnswerValue());
                    e.printStackTrace();
                }
            }
            else
            {
                // try to load thumbnail
                File thumbFile = getCachedThumbnailFile();
                if (thumbFile != null)
                {
                    // The thumbnail name comes from the cached thumbnailUrl; if that file is
                    // absent the decode gives null and the error text is shown.
                    return BitmapFactory.decodeFile(thumbFile.getPath());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            // Runs on the UI thread; the progress bar is hidden in both branches, and either the
            // error text or the thumbnail is shown.
            if (result == null)
            {
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }
            else
            {
                progressBar.setVisibility(View.GONE);
                imageView.setImageBitmap(result);
                imageView.setVisibility(View.VISIBLE);
            }
        }

        private File getCachedVimeoVideoFile()
        {
            // The cache file is named by answerText inside the Vimeo directory and is accepted
            // only if it stays inside that directory.
            return this.vimeo == null ? null : fileWithin(this.vimeo, new File(this.vimeo.getPath() + "/" + answer.answerText));
        }

        private File getCachedThumbnailFile()
        {
            // The thumbnail name is whatever NetUtils.getFileName derives from thumbnailUrl, kept
            // only if it resolves inside the thumbnails directory.
            return this.thumbnails == null ? null : fileWithin(this.thumbnails, new File(this.thumbnails.getPath() + "/" + NetUtils.getFileName(video.thumbnailUrl)));
        }

        /**
         * Returns file only when its canonical path lies strictly below base's canonical path;
         * otherwise, or on an I/O error, it returns null. For example, base /d/vimeo with an id of
         * "../x" resolves to /d/x, fails the prefix test and gives null.
         */
        private File fileWithin(File base, File file)
        {
            try
            {
                String basePath = base.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                // The trailing separator stops a sibling such as /d/vimeo2 from matching the
                // prefix /d/vimeo.
                return filePath.startsWith(basePath + File.separator) ? file : null;
            }
            catch (IOException e)
            {
                return null;
            }
        }

        /**
         * Returns null for a null or missing file; any read error is logged, leaving cached null,
         * so the caller falls back to a network fetch.
         */
        private VimeoVideo loadVideoFromCache(File videoFile)
        {
            if (videoFile == null || !videoFile.exists())
            {
                return null;
            }

            FileInputStream fileIn = null;
            ObjectInputStream in = null;
            Object cached = null;

            try
            {
                fileIn = new FileInputStream(videoFile);
                in = new ObjectInputStream(fileIn);

                cached = in.readObject();
            }
            catch (Exception e)
            {
                Timber.w(CmoApplication.TAG, "error loading cached video " + answer.getAnswerValue());
                e.printStackTrace();
            }
            finally
            {
                // Both streams are closed in the finally block, and each close failure is only
                // printed.
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (fileIn != null)
                {
                    try
                    {
                        fileIn.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            return (VimeoVideo) cached;
        }

        /**
         * Any existing file is deleted first, then the video is written with Java serialization;
         * write errors are printed and otherwise ignored.
         */
        private void saveVideoToCache(File videoFile, VimeoVideo video)
        {
            if (videoFile == null)
            {
                return;
            }
            if (videoFile.exists())
            {
                videoFile.delete();
            }

            FileOutputStream fileOut = null;
            ObjectOutputStream out = null;

            try
            {
                fileOut = new FileOutputStream(videoFile);
                out = new ObjectOutputStream(fileOut);
                out.writeObject(video);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (fileOut != null)
                {
                    try
                    {
                        fileOut.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (out != null)
                {
                    try
                    {
                        out.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Every key is required: getString and getInt throw JSONException when a key is missing or
         * has the wrong type, which doInBackground catches and logs.
         */
        private void parseJson(JSONObject jsonObj) throws JSONException
        {
            video.title = jsonObj.getString("title");
            video.description = jsonObj.getString("description");
            video.html = jsonObj.getString("html");
            video.thumbnailUrl = jsonObj.getString("thumbnail_url");
            video.width = jsonObj.getInt("width");
            video.height = jsonObj.getInt("height");
            video.thumbnailWidth = jsonObj.getInt("thumbnail_width");
            video.thumbnailHeight = jsonObj.getInt("thumbnail_height");
            video.duration = jsonObj.getInt("duration");
        }
    }
}

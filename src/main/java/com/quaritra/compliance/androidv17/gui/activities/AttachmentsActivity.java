/*
 * Shows the attachments and hyperlinks of one action, finding, audit or control, chosen by intent
 * extras, and lets the user add photos, videos, audio recordings, picked files and links. A button
 * click first narrows and requests the permissions it needs; once they are granted, the matching
 * capture or pick intent starts, and onActivityResult passes its result to MediaHandler, except
 * for the image annotation request. Capture, pick and link events arrive through the application
 * EventBus. A new file is copied into app storage and stored as an attachment entity of the right
 * kind, then the owning entity is updated and the list refreshed. The file field carries the
 * pending file from intent to copy to save, and the ids of added and removed items are returned as
 * the activity result when the user leaves with back or home.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quaritra.compliance.androidv17.ApplicationSettings;
import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.RequestCodes;
import com.quaritra.compliance.androidv17.StorageService;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionAttachment;
import com.quaritra.compliance.androidv17.database.entities.ActionHyperlink;
import com.quaritra.compliance.androidv17.database.entities.AuditAttachment;
import com.quaritra.compliance.androidv17.database.entities.AuditHyperlink;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.FindingAttachment;
import com.quaritra.compliance.androidv17.database.entities.FindingHyperlink;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControl;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlAttachment;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlHyperlink;
import com.quaritra.compliance.androidv17.database.helpers.ActionAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHyperlinkHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlHelper;
import com.quaritra.compliance.androidv17.database.types.AttachmentType;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.database.wrappers.AttachmentWrapper;
import com.quaritra.compliance.androidv17.events.AudioCapturedEvent;
import com.quaritra.compliance.androidv17.events.GalleryItemPickedEvent;
import com.quaritra.compliance.androidv17.events.ImageCapturedEvent;
import com.quaritra.compliance.androidv17.events.IsAnswerValueChangedEvent;
import com.quaritra.compliance.androidv17.events.LinkSelectedEvent;
import com.quaritra.compliance.androidv17.events.VideoCapturedEvent;
import com.quaritra.compliance.androidv17.gui.MediaHandler;
import com.quaritra.compliance.androidv17.gui.adapters.AttachmentWrapperAdapter;
import com.quaritra.compliance.androidv17.gui.dialogs.LinkSelectDialog;
import com.quaritra.compliance.androidv17.gui.dialogs.LoadingProgressDialog;
import com.quaritra.compliance.androidv17.gui.utils.Activities;
import com.quaritra.compliance.androidv17.gui.utils.Toasts;
import com.quaritra.compliance.androidv17.interfaces.Hyperlink;
import com.quaritra.compliance.androidv17.interfaces.MediaAttach;
import com.quaritra.compliance.androidv17.services.ActionService;
import com.quaritra.compliance.androidv17.services.AttachmentBackupService;
import com.quaritra.compliance.androidv17.utils.Bitmaps;
import com.quaritra.compliance.androidv17.utils.CapturePhotoUtils;
import com.quaritra.compliance.androidv17.utils.PermissionUtils;
import com.google.common.base.Strings;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import timber.log.Timber;

/**
 * Acts as the click listener for every add button and the edit overlay; onClick dispatches by view
 * id.
 */
public class AttachmentsActivity extends FragmentActivity implements View.OnClickListener
{
    public static final String TAG = AttachmentsActivity.class.getSimpleName();

    /**
     * Keys of the result extras filled by wasAttachmentsListChanged; each holds an ArrayList of
     * ids and is present only when its list is non-empty.
     */
    public static final String NEW_HYPERLINKS = "NEW_HYPERLINKS";
    public static final String REMOVED_HYPERLINKS = "REMOVED_HYPERLINKS";
    public static final String NEW_ATTACHMENTS = "NEW_ATTACHMENTS";
    public static final String REMOVED_ATTACHMENTS = "REMOVED_ATTACHMENTS";
    /**
     * Intent extra keys read by readExtras and written by Builder.buildIntent; entity type and id
     * are required, the others are optional.
     */
    public static final String EXTRA_ENTITY_TYPE = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_ENTITY_TYPE";
    public static final String EXTRA_ATTACHMENT_TERMINOLOGY = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_ATTACHMENT_TERMINOLOGY";
    public static final String EXTRA_ENTITY_ID = "com.quaritra.compliance.androidv17.intent.extra.ENTITY_ID";
    public static final String EXTRA_READONLY = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_READONLY";
    public static final String EXTRA_ALLOW_EDIT = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_ALLOW_EDIT";

    private static final SimpleDateFormat FILE_NAME_FORMAT = new SimpleDateFormat("yyyyMMddkkmmssSSS", Locale.US);
    /**
     * Passed as MediaStore.EXTRA_DURATION_LIMIT, which the camera app reads in seconds.
     */
    private static final int DURATION_LIMIT = 60; // 1 minute

    /**
     * Ids of hyperlinks and attachments created in this activity; they are only appended to and
     * are reported by prepareResult.
     */
    private ArrayList<String> addedLinkIds = new ArrayList<>();
    /**
     * The removal lists are handed to the adapter when it is created; this class itself only reads
     * them when building the result.
     */
    private ArrayList<String> removedLinkIds = new ArrayList<>();
    private ArrayList<String> addedAttachmentIds = new ArrayList<>();
    private ArrayList<String> removedAttachmentIds = new ArrayList<>();
    private ViewHolder viewHolder;
    /**
     * Pending media file: set when a capture starts or a gallery item arrives, replaced by its
     * app-storage copy in copyFileToAppStorage, and cleared by saveAttachment.
     */
    private File file;
    /**
     * Name of the file before it was copied under a random name; saveAttachment stores it as the
     * attachment's original file name.
     */
    private String origFileName;
    private AttachmentWrapperAdapter adapter;
    private AttachEntityType entityType;
    private String entityId;
    private String attachTerminology;
    private boolean isAllowEdit;
    private boolean readOnly;
    /**
     * Guards registerInEventBus, because onStart can run many times for one instance.
     */
    private boolean isThisRegisteredInEventBus = false;
    private MediaHandler mediaHandler;
    private EventBus eventBus;
    private PermissionUtils permissionUtils;
    /**
     * Row clicks go through this listener only when the screen is not read-only; image clicks
     * inside a row go straight to annotation.
     */
    private final AdapterView.OnItemClickListener attachmentClickedListener =
            (adapterView, view, i, l) -> onAttachmentClicked(i);
    private final AttachmentWrapperAdapter.OnImageClickedListener imageClickedListener =
            attach -> openImageForAnnotate(attach);
    private MediaAttach editedImage;             // attachment being edited in annotate mode
    /**
     * Set after a successful annotation so that prepareResult reports RESULT_OK even if no item
     * was added or removed.
     */
    private boolean wasAttachmentModified = false;

    /**
     * History field ids compared in createSerializedData; ActionHyperlink and ActionAttachment are
     * the ids used for hyperlink and attachment entries, and ActionProgress and AttachmentRequired
     * are the two that get unquoted values.
     */
    private int ActionProgress = 165;
    private int AttachmentRequired = 145;
    private int ActionHyperlink = 52;
    private int ActionAttachment = 53;
    /**
     * Rebuilt by updateAttachments for an action: one serialized history entry for each current
     * attachment and hyperlink.
     */
    private List<String> attachmentHyperlink = new ArrayList<String>();
    /**
     * Always null; when concatenated into a history entry it becomes the text null.
     */
    private String nullString = null;
    /**
     * Copy of attachmentHyperlink that the background task reads when it writes action.changes.
     */
    List<String> historyArray = new ArrayList<String>();

    /**
     * Kind of entity the attachments belong to; Serializable so it can travel as an intent extra.
     */
    public enum AttachEntityType implements Serializable
    {
        ACTION, FINDING, AUDIT, CONTROL
    }

    @Override
    protected void onDestroy()
    {
        // Matches the registration made in onStart, which is also the only place eventBus is
        // assigned.
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run first: it throws if the entity type or id is missing, and the title and views
        // depend on the values it reads.
        readExtras();

        // A custom attachment terminology, when given, replaces the default screen title.
        if(!Strings.isNullOrEmpty(attachTerminology))
        {
            setTitle(attachTerminology);
        }
        else
        {
            setTitle(R.string.performAuditScreenAttach);
        }
        mediaHandler = new MediaHandler(this);
        // Views are inflated and bound before initViews uses them, and setContentView then
        // receives the holder's root.
        viewHolder = new ViewHolder(this);
        initViews();
        setContentView(viewHolder.root);
        Activities.showHome(this);
        setUpListeners();
    }

    /**
     * Creates the permission helper with the default camera and storage set, fills the list, and
     * hides all add controls in read-only mode.
     */
    private void initViews()
    {
        // initialize permissions helper for recording audio, capturing image / video and opening gallery
        String[] permissions = new String[]{
                WRITE_EXTERNAL_STORAGE,
                READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
        };
        permissionUtils = new PermissionUtils(this, permissions);
        showAttachments();
        if(readOnly)
        {
            viewHolder.attachmentsControls.setVisibility(View.GONE);
        }
    }

    private void setUpListeners()
    {
        // Without a camera feature the image and video buttons are hidden and get no listener, so
        // onClick never sees their ids.
        if(!permissionUtils.hasFeature(PackageManager.FEATURE_CAMERA))
        {
            viewHolder.imageCapture.setVisibility(View.GONE);
            viewHolder.videoCapture.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.imageCapture.setOnClickListener(this);
            viewHolder.videoCapture.setOnClickListener(this);
        }
        viewHolder.recordAudio.setOnClickListener(this);
        viewHolder.gallery.setOnClickListener(this);
        viewHolder.link.setOnClickListener(this);
        // The overlay always gets a listener but is made visible only when editing is not allowed;
        // its click case in onClick acts only then.
        viewHolder.viewAllowEdit.setOnClickListener(this);
        if(!isAllowEdit)
        {
            viewHolder.viewAllowEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the capture or pick flow for a request code once its permissions are held; any other
     * code throws IllegalStateException.
     */
    public void handlePermissionGranted(int requestCode)
    {
        switch(requestCode)
        {
            case RequestCodes.IMAGE_CAPTURE: // take picture
                makeImageCaptureIntent();
                break;
            case RequestCodes.VIDEO_CAPTURE: // take video
                makeVideoCaptureIntent();
                break;
            case RequestCodes.AUDIO_CAPTURE: // record audio
                makeAudioCaptureIntent();
                break;
            case RequestCodes.PICK_FROM_GALLERY: // read external memory
                makeGalleryPickIntent();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + requestCode);
        }
    }

    /**
     * Picks the message for the denied request and lets PermissionUtils show a dialog that points
     * to the app settings; isForeverDenied tells it the system will not ask again.
     */
    private void handlePermissionDenied(int requestCode, boolean isForeverDenied)
    {
        int errorMsg;

        switch(requestCode)
        {
            case RequestCodes.IMAGE_CAPTURE:
                errorMsg = R.string.attachmentsImageCaptureDenied;
                break;
            case RequestCodes.VIDEO_CAPTURE:
                errorMsg = R.string.attachmentsVideoCaptureDenied;
                break;
            case RequestCodes.AUDIO_CAPTURE:
                errorMsg = R.string.attachmentsRecordAudioDenied;
                break;
            case RequestCodes.PICK_FROM_GALLERY:
                errorMsg = R.string.attachmentsReadExternalMemoryDenied;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + requestCode);
        }
        permissionUtils.showGoToAppSettingsDialog(getString(errorMsg), requestCode, isForeverDenied);
    }

    @Override
    public void onClick(View v)
    {
        // Each capture button first narrows the permission set to what its flow needs, then
        // requests it under its own request code, which returns through
        // onRequestPermissionsResult.
        switch(v.getId())
        {
            case R.id.gallery:
                // Picking from the gallery needs only read access to storage.
                permissionUtils.updatePermissionsArrays(new String[]{READ_EXTERNAL_STORAGE});
                permissionUtils.checkAndRequestPermission(RequestCodes.PICK_FROM_GALLERY);
                break;
            case R.id.imageCapture:
                permissionUtils.updatePermissionsArrays(new String[]{
                        WRITE_EXTERNAL_STORAGE,
                        READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                });
                permissionUtils.checkAndRequestPermission(RequestCodes.IMAGE_CAPTURE);
                break;
            case R.id.link:
                // The hyperlink type mirrors the entity type; onLinkSelected handles the
                // LinkSelectedEvent that carries a chosen link.
                Hyperlink.HyperlinkType type = null;
                if(entityType == AttachEntityType.AUDIT)
                {
                    type = Hyperlink.HyperlinkType.AUDIT;
                }
                else if(entityType == AttachEntityType.ACTION)
                {
                    type = Hyperlink.HyperlinkType.ACTION;
                }
                else if(entityType == AttachEntityType.FINDING)
                {
                    type = Hyperlink.HyperlinkType.FINDING;
                }
                else if(entityType == AttachEntityType.CONTROL)
                {
                    type = Hyperlink.HyperlinkType.CONTROL;
                }
                else
                {
                    throw new IllegalStateException("unsupported hyperlink type");
                }
                LinkSelectDialog.showForNewHyperlink(getSupportFragmentManager(), entityId, type);
                break;
            case R.id.recordAudio:
                // Audio recording needs only the microphone permission, not storage.
                permissionUtils.updatePermissionsArrays(new String[]{Manifest.permission.RECORD_AUDIO});
                permissionUtils.checkAndRequestPermission(RequestCodes.AUDIO_CAPTURE);
                break;
            case R.id.videoCapture:
                permissionUtils.updatePermissionsArrays(new String[]{Manifest.permission.CAMERA});
                permissionUtils.checkAndRequestPermission(RequestCodes.VIDEO_CAPTURE);
                break;
            // Reached only when editing is not allowed, since the overlay is visible only then; it
            // hides the add controls and shows why in a toast.
            case R.id.viewAllowEdit:
                if(!isAllowEdit)
                {
                    viewHolder.viewAllowEdit.setVisibility(View.VISIBLE);
                    viewHolder.attachmentsControls.setVisibility(View.GONE);
                    Toast.makeText(this, getString(R.string.cannotEditAction, CustomNames.ACTION), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                // Only the views registered in setUpListeners can reach here, so any other id is a
                // wiring error.
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
    }

    private void makeAudioCaptureIntent()
    {
        // A null file means StorageService could not create one, which is reported as a missing SD
        // card; no activity is started then.
        file = StorageService.getInstance().newAudioFile();

        if(file == null)
        {
            showSdCardError(this);
            return;
        }

        Intent intent = new Intent(this, AudioCaptureActivity.class);
        // AudioCaptureActivity is told where to write through a file URI extra.
        intent.putExtra("com.quaritra.compliance.androidv17.intent.extra.OUTPUT", Uri.fromFile(file));
        startActivityForResult(intent, RequestCodes.AUDIO_CAPTURE);
    }

    private void makeVideoCaptureIntent()
    {
        Intent intent;
        file = StorageService.getInstance().newVideoFile();
        intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        // The intent is built before this check but is dropped when no file could be created.
        if(file == null)
        {
            showSdCardError(this);
            return;
        }

        if(Build.VERSION.SDK_INT <= 23)
        {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        else
        {
            // newer versions need a content:// URI from the FileProvider instead of a file:// URI
            Uri photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        }

        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, DURATION_LIMIT);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // 0 - low quality, 1 - high quality
        startActivityForResult(intent, RequestCodes.VIDEO_CAPTURE);
    }

    private void makeImageCaptureIntent()
    {
        Intent intent;
        // If newImageFile throws, the error is printed and file keeps its earlier value, which is
        // null after a completed save.
        try
        {
            file = StorageService.getInstance().newImageFile();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if(file == null)
        {
            showSdCardError(this);
        }
        else
        {
            if(Build.VERSION.SDK_INT <= 23)
            {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            }
            else
            {
                // newer versions need a content:// URI from the FileProvider instead of a file:// URI
                Uri photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            }
            // The camera is started only when an output file exists.
            startActivityForResult(intent, RequestCodes.IMAGE_CAPTURE);
        }
    }

    private void makeGalleryPickIntent()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        String[] mimeTypes = {"image/*", "video/*", "audio/*",

                "application/msword",                                                      // .doc
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .docx
                "application/vnd.ms-powerpoint",                                           // .ppt
                "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .pptx
                "application/vnd.ms-excel",                                                // .xls
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",       // .xlsx
                "text/plain",
                "application/pdf",
                "application/zip"};

        // Before KitKat there is no EXTRA_MIME_TYPES, so all types are packed into one
        // space-separated type string.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/* video/* audio/* application/msword application/vnd.openxmlformats-officedocument.wordprocessingml.document application/vnd.ms-powerpoint application/vnd.openxmlformats-officedocument.presentationml.presentation application/vnd.ms-excel application/vnd.openxmlformats-officedocument.spreadsheetml.sheet text/plain application/pdf application/zip");
        }
        else
        {
            // CATEGORY_OPENABLE limits results to content that can be opened as a stream.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        // The chooser gets a null title, so the system default is shown.
        startActivityForResult(Intent.createChooser(intent, null), RequestCodes.PICK_FROM_GALLERY);
    }

    private void readExtras()
    {
        Intent intent = getIntent();
        // A missing type or id aborts creation with a NullPointerException naming the extra.
        if(!intent.hasExtra(EXTRA_ENTITY_TYPE))
        {
            throw new NullPointerException("entity type");
        }
        if(!intent.hasExtra(EXTRA_ENTITY_ID))
        {
            throw new NullPointerException("entity id");
        }

        entityId = intent.getStringExtra(EXTRA_ENTITY_ID);
        entityType = (AttachEntityType) intent.getSerializableExtra(EXTRA_ENTITY_TYPE);
        if(intent.hasExtra(EXTRA_ATTACHMENT_TERMINOLOGY))
        {
            attachTerminology = intent.getStringExtra(EXTRA_ATTACHMENT_TERMINOLOGY);
        }
        // Defaults match Builder: not read-only and editing allowed.
        readOnly = getIntent().getBooleanExtra(EXTRA_READONLY, false);
        isAllowEdit = getIntent().getBooleanExtra(EXTRA_ALLOW_EDIT, true);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // onStart runs each time the activity becomes visible; registerInEventBus makes only the
        // first call register.
        eventBus = CmoApplication.getInstance().getEventBus();
        registerInEventBus();
    }

    @Override
    public void onBackPressed()
    {
        // Without a logged-in user or company, login is started on a fresh task that clears this
        // one, and no result is set.
        if(CmoApplication.getInstance().getLoggedInUser() == null || CmoApplication.getInstance().getCompany() == null)
        {
            Toast.makeText(this, getResources().getString(R.string.permission_went_wrong), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else
        {
            // The result must be set before super.onBackPressed finishes the activity, or the
            // caller would not receive it.
            prepareResult();
            super.onBackPressed();
        }
    }

    /**
     * Stores hyperlinks' and attachments' ids as the activity result:
     * RESULT_OK if attachments and/or hyperlinks were added/deleted or
     * an attachment was modified. Otherwise RESULT_CANCELED.
     */
    private void prepareResult()
    {
        // Example: an image was annotated but nothing was added or removed, so isChanged is false
        // while wasAttachmentModified is true, and RESULT_OK is returned with an empty bundle.
        Bundle data = new Bundle();
        boolean isChanged;
        isChanged = wasAttachmentsListChanged(data);
        if(!isChanged && !wasAttachmentModified)
        {
            setResult(RESULT_CANCELED);
        }
        else
        {
            Intent intent = new Intent();
            intent.putExtras(data);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * Returns true if attachments list was changed and inserts
     * corresponding entities to {@link Bundle} object.
     */
    private boolean wasAttachmentsListChanged(Bundle data)
    {
        // Example: one link added and nothing else, so the bundle holds only NEW_HYPERLINKS and
        // the method returns true.
        boolean res = false;
        if(!addedLinkIds.isEmpty())
        {
            data.putStringArrayList(NEW_HYPERLINKS, addedLinkIds);
            res = true;
        }
        if(!removedLinkIds.isEmpty())
        {
            data.putStringArrayList(REMOVED_HYPERLINKS, removedLinkIds);
            res = true;
        }
        if(!addedAttachmentIds.isEmpty())
        {
            data.putStringArrayList(NEW_ATTACHMENTS, addedAttachmentIds);
            res = true;
        }
        if(!removedAttachmentIds.isEmpty())
        {
            data.putStringArrayList(REMOVED_ATTACHMENTS, removedAttachmentIds);
            res = true;
        }
        return res;
    }

    @Subscribe
    public void onImageCaptured(ImageCapturedEvent event)
    {
        // The order matters: the copy replaces file with its app-storage path before
        // saveAttachment records it.
        copyFileToAppStorage(RequestCodes.IMAGE_CAPTURE);
        eventBus.post(new IsAnswerValueChangedEvent(true));
        saveAttachment(AttachmentType.IMAGE);

    }

    @Subscribe
    public void onVideoCaptured(VideoCapturedEvent event)
    {
        // Same sequence as the image capture, stored with the VIDEO type.
        copyFileToAppStorage(RequestCodes.VIDEO_CAPTURE);
        eventBus.post(new IsAnswerValueChangedEvent(true));
        saveAttachment(AttachmentType.VIDEO);

    }

    @Subscribe
    public void onAudioCaptured(AudioCapturedEvent event)
    {
        // Same sequence as the image capture, stored with the AUDIO type.
        copyFileToAppStorage(RequestCodes.AUDIO_CAPTURE);
        eventBus.post(new IsAnswerValueChangedEvent(true));
        saveAttachment(AttachmentType.AUDIO);

    }

    @Subscribe
    public void onGalleryItemPicked(GalleryItemPickedEvent event)
    {
        // A missing or empty path, or a file that no longer exists, is logged and ignored, and
        // nothing is saved.
        if(event.getPath() == null || event.getPath().isEmpty())
        {
            Timber.w("invalid file path %s", event.getPath() == null ? "" : event.getPath());
            return;
        }

        this.file = new File(event.getPath());
        if(!this.file.exists())
        {
            Timber.w("file doesn't not exist: %s", this.file.getPath());
            return;
        }
        copyFileToAppStorage(RequestCodes.PICK_FROM_GALLERY);
        eventBus.post(new IsAnswerValueChangedEvent(true));

        // The type is read from the copy, whose name keeps the original extension. Example:
        // report.pdf gives pdf, then application/pdf, which matches none of image, video or audio
        // and is saved as DOCUMENT; clip.mp4 gives video/mp4 and is saved as VIDEO.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(this.file).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

        // unknown extensions have no MIME type and are stored as other files
        if(mimeType != null && mimeType.contains("image"))
        {
            saveAttachment(AttachmentType.IMAGE);
        }
        else if(mimeType != null && mimeType.contains("video"))
        {
            saveAttachment(AttachmentType.VIDEO);
        }
        else if(mimeType != null && mimeType.contains("audio"))
        {
            saveAttachment(AttachmentType.AUDIO);
        }
        else
        {
            saveAttachment(AttachmentType.DOCUMENT);
        }
    }

    /**
     * Copies file into the attachments directory under a random UUID name and points file at the
     * copy. Does nothing if file is null, and a failed copy throws IllegalStateException.
     */
    private void copyFileToAppStorage(int permissionCode)
    {
        if(this.file == null)
        {
            return;
        }
        this.origFileName = this.file.getName();
        // Example: IMG_1.JPG becomes <uuid>.JPG, a name without a dot becomes just <uuid>, and
        // archive.tar.gz keeps only gz.
        String fileName = UUID.randomUUID().toString();
        String fileExtension = "";
        if(this.file.getName().lastIndexOf('.') != -1)
        {
            fileExtension = this.file.getName().substring(this.file.getName().lastIndexOf('.') + 1);
        }
        File dest = new File(StorageService.getInstance().getAttachmentsDir().getPath() + "/" + fileName + (Strings.isNullOrEmpty(fileExtension) ? "" : "." + fileExtension));

        try
        {
            Files.copy(this.file, dest);
        }
        catch(IOException e)
        {
            throw new IllegalStateException("cannot copy file to app storage", e);
        }
        // The source survives only for an image capture when isImageSavedAtLocal and isSavePhoto
        // both hold; in every other case delete is called on it after copying.
        if(StorageService.getInstance().isImageSavedAtLocal() && permissionCode == RequestCodes.IMAGE_CAPTURE)
        {
            if(ApplicationSettings.getInstance(this).isSavePhoto() && permissionCode == RequestCodes.IMAGE_CAPTURE)
            {
                // keep the captured photo
            }
            else
            {
                this.file.delete();
            }
        }
        else
        {
            this.file.delete();
        }

        // Only a kept captured photo still exists here. It is added to the media store; its copy is
        // decoded with the EXIF rotation applied and re-encoded at quality 90 over itself. It is also
        // saved through CapturePhotoUtils. Exceptions in this block are only printed.
        if(file.exists())
        {
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, null);
            FileOutputStream out = null;
            Bitmap bitmap = AttachmentsActivity.getPic(dest.getPath());
            String fileNameOnly = file.getName().toLowerCase(Locale.US);
            Bitmap.CompressFormat format = Bitmaps.getFormat(fileExtension);
            try
            {
                out = new FileOutputStream(dest);
                bitmap.compress(format, 90, out);
                try
                {
                    CapturePhotoUtils.saveBitmap(this, bitmap, format, fileNameOnly);
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
                out.flush();
                out.close();
            }
            catch(FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        // From here on file names the copy, which saveAttachment stores as the local path.
        this.file = dest;
    }

    @Subscribe
    public void onLinkSelected(LinkSelectedEvent event)
    {
        // Requires a logged-in user, because getLoggedInUser is dereferenced directly.
        long userId = CmoApplication.getInstance().getLoggedInUser().userId;
        Hyperlink link = null;

        // Each entity type has its own hyperlink entity; its owner id, title, URL, creator and new
        // flag are set before it is saved.
        if(entityType == AttachEntityType.ACTION)
        {
            link = new ActionHyperlink();
        }
        else if(entityType == AttachEntityType.FINDING)
        {
            link = new FindingHyperlink();
        }
        else if(entityType == AttachEntityType.AUDIT)
        {
            link = new AuditHyperlink();
        }
        else if(entityType == AttachEntityType.CONTROL)
        {
            link = new ReduceRiskControlHyperlink();
        }
        else
        {
            throw new IllegalStateException("unsupported attach entity type");
        }
        link.setOwnerEntityId(entityId);
        link.setTitle(event.getTitle());
        link.setHyperlink(event.getLink());
        link.setCreatedUser(userId);
        link.setIsNew(true);
        link.save();
        // Reported later as NEW_HYPERLINKS in the activity result.
        addedLinkIds.add(link.getHyperlinkId());

        // Only a link that reports the AUDIT type posts the answer-changed event.
        if(link.getHyperlinkType() == Hyperlink.HyperlinkType.AUDIT)
        {
            eventBus.post(new IsAnswerValueChangedEvent(true));
        }
        // Updates the owner entity first and then reloads the list so that the new link shows.
        updateAttachments();
        showAttachments();
    }

    private void saveAttachment(int mediaTypeCode)
    {
        // Nothing is saved when no file is pending, for example when copyFileToAppStorage returned
        // early.
        if(file == null)
        {
            return;
        }

        MediaAttach attach;
        if(entityType == AttachEntityType.ACTION)
        {
            attach = new ActionAttachment();
        }
        else if(entityType == AttachEntityType.FINDING)
        {
            attach = new FindingAttachment();
        }
        else if(entityType == AttachEntityType.AUDIT)
        {
            attach = new AuditAttachment();
        }
        else if(entityType == AttachEntityType.CONTROL)
        {
            attach = new ReduceRiskControlAttachment();
        }
        else
        {
            throw new IllegalStateException("unsupported attachment type");
        }

        attach.setEntityId(entityId);
        attach.setAttachmentId(UUID.randomUUID().toString());
        // The remote path starts empty; only the local copy's path is known at this point.
        attach.setAttachmentPath("");
        attach.setLocalPath(this.file.getPath());
        attach.setOrigFileName(this.origFileName);
        attach.setMediaType(mediaTypeCode);
        // Requires a logged-in user, because getLoggedInUser is dereferenced directly.
        attach.setUserId(CmoApplication.getInstance().getLoggedInUser().userId);
        attach.setIsNew(true);
        attach.save();
        addedAttachmentIds.add(attach.getAttachmentId());
        // Clearing file keeps a repeated event from saving the same file twice.
        file = null;
        updateAttachments();
        showAttachments();
    }

    /**
     * Builds one JSON-like history entry by string concatenation. Example: fieldId 53 with
     * newValue a.jpg and both other values null gives { "HistoryFieldID": 53, "NewValue": "a.jpg",
     * "OldValue": "null", "CustomData": "null"}. For ActionProgress or AttachmentRequired,
     * NewValue and OldValue are written without quotes.
     */
    private String createSerializedData(int fieldId, String newValue, String OldValue, String CustomData)
    {
        String SerializedData = "{ \"HistoryFieldID\": " + fieldId;

        if(fieldId == ActionProgress || fieldId == AttachmentRequired)
        {
            SerializedData = SerializedData + ", \"NewValue\": " + newValue + ", \"OldValue\": " + OldValue + ", \"CustomData\": \"" + CustomData + "\"}";
        }
        else
        {
            SerializedData = SerializedData + ", \"NewValue\": \"" + newValue + "\", \"OldValue\": \"" + OldValue + "\", \"CustomData\": \"" + CustomData + "\"}";
        }
        return SerializedData;
    }

    //update last modified time of underlying entity
    public void updateAttachments()
    {
        Date now = new Date();
        // For an action, the history entries are rebuilt from every current attachment and
        // hyperlink, and the action is saved in the background.
        if(!Strings.isNullOrEmpty(entityId) && entityType == AttachEntityType.ACTION)
        {
            ActionHelper helper = ActionHelper.getInstance();
            ActionAttachmentHelper actionAttachmentHelper = ActionAttachmentHelper.getInstance();
            List<ActionAttachment> attachments = actionAttachmentHelper.getByAction(entityId, false);

            // Cleared first so that the entries reflect only the current set, not earlier calls.
            attachmentHyperlink.clear();
            for(ActionAttachment item : attachments)
            {
                String attachmentValue = createSerializedData(ActionAttachment, item.originalFileName, nullString, nullString);
                attachmentHyperlink.add(attachmentValue);
            }
            for(ActionHyperlink item : ActionHyperlinkHelper.getInstance().getByActionId(entityId, false))
            {
                String hyperlinkValue = createSerializedData(ActionHyperlink, item.title, nullString, nullString);
                attachmentHyperlink.add(hyperlinkValue);
            }

            final Action action = helper.queryForId(entityId);
            if(action != null)
            {
                action.modifiedDateTime = now;
                historyArray.clear();
                historyArray.addAll(attachmentHyperlink);
                // The count includes hyperlinks: two attachments and one link give an
                // attachmentsCount of 3.
                action.attachmentsCount = attachmentHyperlink.size();
                // All three risk codes are set to -1 on each attachment change.
                action.rRConsequenceCode = -1;
                action.rRLikelihoodCode = -1;
                action.residualRiskCode = -1;

                // The workflow check and the save run off the main thread while a loading dialog
                // is shown; onPreExecute and onPostExecute run on the main thread.
                new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected void onPreExecute()
                    {
                        LoadingProgressDialog.getInstance().showLoading(AttachmentsActivity.this, getString(R.string.message_loading_data));
                    }

                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        ActionService.checkActionWorkflowChangesOnActionUpdate(action);
                        // changes receives the list's toString form, such as [entry1, entry2].
                        action.changes = historyArray.toString();
                        helper.createOrUpdate(action);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid)
                    {
                        LoadingProgressDialog.getInstance().stopLoading();
                    }
                }.execute();
            }
        }
        // Findings and controls only get a new modified time, saved synchronously; audits are not
        // updated here.
        if(!Strings.isNullOrEmpty(entityId) && entityType == AttachEntityType.FINDING)
        {
            Finding finding = FindingHelper.getInstance().queryForId(entityId);
            if(finding != null)
            {
                finding.modifiedDateTime = new Date();
                FindingHelper.getInstance().update(finding);
            }
        }
        if(!Strings.isNullOrEmpty(entityId) && entityType == AttachEntityType.CONTROL)
        {
            ReduceRiskControlHelper helper = ReduceRiskControlHelper.getInstance();
            ReduceRiskControl control = helper.queryForId(entityId);
            if(control != null)
            {
                control.modifiedDateTime = now;
                helper.update(control);
            }
        }
    }

    public void showAttachments()
    {
        // The adapter is built once and shares the removal lists; later calls only reload it.
        if(adapter == null)
        {
            adapter = new AttachmentWrapperAdapter(this, entityId, entityType, removedLinkIds, removedAttachmentIds, readOnly);
            adapter.setOnImageClickedListener(imageClickedListener);
            viewHolder.attachments.setAdapter(adapter);
            // In read-only mode rows get no click listener, so nothing opens from the list.
            viewHolder.attachments.setOnItemClickListener(readOnly ? null : attachmentClickedListener);
        }
        else
        {
            adapter.update();
        }
    }

    private void showSdCardError(Activity activity)
    {
        Toast.makeText(activity, R.string.mediaInstallSdCard, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens a clicked row: hyperlinks in a viewer app, images in the annotation editor, and other
     * media through buildIntent; a missing URL, path or app gives a toast or nothing.
     */
    private void onAttachmentClicked(int position)
    {
        Intent intent;
        AttachmentWrapper wrapper = (AttachmentWrapper) adapter.getItem(position);

        if(wrapper.isHyperlink())
        {
            String url = wrapper.getHyperlink();
            if(!Strings.isNullOrEmpty(url))
            {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                // resolveActivity is checked first because startActivity would throw
                // ActivityNotFoundException when no app handles the intent.
                if(intent.resolveActivity(getPackageManager()) != null)
                {
                    startActivity(intent);
                }
                else
                {
                    Toasts.showToastLong(getApplicationContext(), R.string.applicationNotFound);
                }
            }
            else
            {
                Toasts.showToastLong(getApplicationContext(), R.string.linkSelectDialogNoUrl);
            }
        }
        else
        {
            MediaAttach attach = wrapper.getMediaAttach();
            switch(attach.getAttachmentTypeCode())
            {
                case AttachmentType.IMAGE: // image
                    // An image without a local file cannot be annotated, so only a toast is shown.
                    if(Strings.isNullOrEmpty(wrapper.getLocalFilePath()))
                    {
                        Toast.makeText(this, R.string.mediaImageAnnotateFileNotFound, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        openImageForAnnotate(attach);
                    }
                    break;
                case AttachmentType.AUDIO: // audio
                case AttachmentType.VIDEO: // video
                case AttachmentType.DOCUMENT: // other
                    intent = buildIntent(wrapper.getLocalFilePath());
                    // A null intent means there is no local path, and the click is ignored without
                    // a message.
                    if(intent == null)
                    {
                        break;
                    }
                    if(intent.resolveActivity(getPackageManager()) != null)
                    {
                        startActivity(intent);
                    }
                    else
                    {
                        Toasts.showToastLong(getApplicationContext(), R.string.applicationNotFound);
                    }
                    break;
                default:
                    // An attachment type code outside the four handled ones throws.
                    throw new IllegalStateException("Unexpected value: " + attach.getAttachmentTypeCode());
            }
        }
    }

    private Intent buildIntent(String filePath)
    {
        Intent intent;
        File file;
        if(Strings.isNullOrEmpty(filePath))
        {
            return null;
        }
        intent = new Intent(Intent.ACTION_VIEW);

        // Control attachments may store a path relative to the attachments directory. Example:
        // abc.pdf becomes <attachmentsDir>/abc.pdf, while a path that already contains the
        // directory is used as it is.
        if(entityType == AttachEntityType.CONTROL)
        {
            String fileLocation = StorageService.getInstance().getAttachmentsDir().getPath() + "/";
            if(filePath.contains(fileLocation)){
                file = new File(filePath);
            }else{
                file = new File(fileLocation + filePath);
            }
        }
        else
        {
            file = new File(filePath);
        }
        // MIME type from the file extension
        String url = Uri.fromFile(file).toString();
        // An unknown extension gives a null MIME type, which is passed on as it is.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String MIMEType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        // From API 24 a content URI from the FileProvider, with a read grant for the receiving
        // app, replaces the file URI.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String packageCanonicalName = getPackageName();
            Uri packageFileUri = FileProvider.getUriForFile(getApplicationContext(),
                    packageCanonicalName + ".provider", file);

            intent.setDataAndType(packageFileUri, MIMEType);
        }
        else
        {
            intent.setDataAndType(Uri.fromFile(file), MIMEType);
        }
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 1999 is the request code openImageForAnnotate uses for CanvasActivity.
        if(requestCode == 1999) // annotate request
        {
            if(resultCode == RESULT_CANCELED)
            {
                return;
            }
            // editedImage was set when the editor opened; it gets a new modified time, is saved,
            // and is then cleared.
            if(editedImage != null)
            {
                editedImage.setModifiedDateTime(new Date());
                editedImage.save();
                editedImage = null;
            }
            adapter.update();
            // Invalidating the data set makes the list rebuild its rows so the edited image is
            // shown again.
            adapter.notifyDataSetInvalidated();
            wasAttachmentModified = true;
        }
        else
        {
            // All other requests, the capture and pick intents, are passed to MediaHandler.
            mediaHandler.consumeResult(requestCode, resultCode, data, this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The action-bar home button returns the same result as back, but without the login check.
        if(id == android.R.id.home)
        {
            prepareResult();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void registerInEventBus()
    {
        if(isThisRegisteredInEventBus)
        {
            return;
        }
        CmoApplication.getInstance().getEventBus().register(this);
        isThisRegisteredInEventBus = true;
    }

    /**
     * Opens CanvasActivity on an image attachment's local file after checking that its extension
     * maps to a compress format and backing up the attachment.
     */
    public void openImageForAnnotate(MediaAttach attach)
    {
        File file;

        String fileName = attach.getLocalFilePath().toLowerCase(Locale.US);
        // Example: /x/Photo.JPG gives jpg; a path without a dot gives the whole lowercased path as
        // ext.
        String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
        Bitmap.CompressFormat format = Bitmaps.getFormat(ext);
        if(format == null)
        {
            Toast.makeText(this, getString(R.string.unsupportedCompressFormat, ext), Toast.LENGTH_LONG).show();
            return;
        }

        // The backup is taken and editedImage is set before the editor starts, so onActivityResult
        // knows which attachment to save.
        AttachmentBackupService.backupAttachment(attach);
        editedImage = attach;
        file = new File(attach.getLocalFilePath());
        Intent intent = new Intent(this, CanvasActivity.class);
        intent.putExtra("com.quaritra.compliance.androidv17.intent.extra.DRAWABLE_URI", Uri.fromFile(file));
        startActivityForResult(intent, 1999);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty permissions array arrives when the request was interrupted; it is treated as a
        // cancellation, and nothing happens.
        if(permissions.length == 0)
        {
            return;
        }

        try
        {
            Thread.sleep(200);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }

        // A single denied result is enough to take the denial path.
        boolean allPermissionsGranted = true;
        for(int result : grantResults)
        {
            if(result != PackageManager.PERMISSION_GRANTED)
            {
                allPermissionsGranted = false;
                break;
            }
        }

        if(allPermissionsGranted)
        {
            handlePermissionGranted(requestCode);
        }
        else
        {
            for(String permission : permissions)
            {
                // A permission that still shows a rationale was denied once and can be asked for
                // again. One that shows no rationale and is not granted counts as permanently
                // denied. A granted entry is skipped.
                if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                {
                    handlePermissionDenied(requestCode, false);
                    break;
                }
                else if(ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
                {
                    continue;
                }
                else
                {
                    handlePermissionDenied(requestCode, true);
                    break;
                }
            }
        }
    }

    /**
     * Decodes an image file at a reduced size and rotates it by its EXIF orientation; returns null
     * if the file cannot be decoded.
     */
    public static Bitmap getPic(String path)
    {
        int degree = getRotateDegreeFromExif(path);
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap;
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int imgWidth = options.outWidth;
        int imgHeight = options.outHeight;
        // Example: 4000x3000 gives min(3, 2) = 2, so the image is decoded at about 2000x1500. A
        // side under 1024 gives 0, which BitmapFactory treats as 1, and non-powers of two are
        // rounded down, so 3 acts as 2.
        int scale = Math.min(imgWidth / 1024, imgHeight / 1024);

        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        options.inPurgeable = true;

        bitmap = BitmapFactory.decodeFile(path, options);
        if(bitmap == null)
        {
            return null;
        }
        // The rotation matrix is applied with filtering to produce the upright bitmap.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Maps the EXIF orientation to degrees: 90, 180 or 270, 0 for any other value including flips,
     * and -1 when the file cannot be read.
     */
    private static int getRotateDegreeFromExif(String path)
    {
        int rotation = -1;
        ExifInterface exifInterface;
        try
        {
            exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch(orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    rotation = 0;
                    break;
            }
            // A nonzero rotation is about to be applied to the pixels by getPic, so the tag in the
            // file is rewritten to 0 to keep it from being applied again.
            if(rotation != 0)
            {
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "0");
                exifInterface.saveAttributes();
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
            rotation = -1;
        }
        return rotation;
    }

    /**
     * Holds the inflated layout and its bound views; the generated binding class fills the
     * annotated fields.
     */
    public class ViewHolder
    {
        public View root;
        @BindView(R.id.attachments)
        public ListView attachments;
        @BindView(R.id.attachments_controls)
        public LinearLayout attachmentsControls;
        @BindView(R.id.imageCapture)
        public ImageButton imageCapture;
        @BindView(R.id.videoCapture)
        public ImageButton videoCapture;
        @BindView(R.id.recordAudio)
        public ImageButton recordAudio;
        @BindView(R.id.gallery)
        public Button gallery;
        @BindView(R.id.link)
        public Button link;
        @BindView(R.id.viewAllowEdit)
        public View viewAllowEdit;

        public ViewHolder(Context context)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent because onCreate later passes the root to setContentView.
            root = inflater.inflate(R.layout.activity_attachments, null);
            ButterKnife.bind(this, root);
        }
    }


    /**
     * Builds the Intent that opens this activity and checks the required values up front, so the
     * checks in readExtras do not fail later.
     */
    public static class Builder
    {
        private AttachEntityType entityType = null;
        private String entityID;
        private String attachmentTerminology;
        private boolean readOnly = false;
        private boolean isAllowEdit = true;

        public Builder()
        {
        }

        /**
         * Throws NullPointerException for a missing context or entity type, or for a null or empty
         * entity id.
         */
        public Intent buildIntent(Context from)
        {
            if(from == null)
            {
                throw new NullPointerException("specify context with 'from' parameter");
            }
            if(entityType == null)
            {
                throw new NullPointerException("attachment entity type");
            }
            if(Strings.isNullOrEmpty(entityID))
            {
                throw new NullPointerException("attachment entity id");
            }

            Intent intent = new Intent(from, AttachmentsActivity.class);
            intent.putExtra(EXTRA_ENTITY_TYPE, entityType);
            intent.putExtra(EXTRA_ENTITY_ID, entityID);
            intent.putExtra(EXTRA_READONLY, readOnly);
            intent.putExtra(EXTRA_ALLOW_EDIT, isAllowEdit);
            // Terminology is added only when non-empty; without it, onCreate uses the default
            // title.
            if(!Strings.isNullOrEmpty(attachmentTerminology))
            {
                intent.putExtra(EXTRA_ATTACHMENT_TERMINOLOGY, attachmentTerminology);
            }
            return intent;
        }

        public Builder setAttachmentTerminology(String attachmentTerminology)
        {
            this.attachmentTerminology = attachmentTerminology;
            return this;
        }

        public Builder setEntityType(AttachEntityType entityType)
        {
            this.entityType = entityType;
            return this;
        }

        public Builder setEntityID(String entityID)
        {
            this.entityID = entityID;
            return this;
        }

        public Builder setReadOnly(boolean readOnly)
        {
            this.readOnly = readOnly;
            return this;
        }

        public Builder setAllowEdit(boolean allowEdit)
        {
            this.isAllowEdit = allowEdit;
            return this;
        }
    }
}

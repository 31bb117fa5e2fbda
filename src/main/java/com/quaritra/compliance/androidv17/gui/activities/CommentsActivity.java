/*
 * Shows the comments of one action or finding in a CommentsFragment and hands any comments added
 * during the visit back to the caller as JSON. Callers build the launch intent with Builder, which
 * checks that exactly one of the two ids and the add-comment flag are set; onCreate turns those
 * extras into fragment arguments through fillBundle. New comments collect in addedComments through
 * addComment, while isCommentAdded is set from outside; both survive recreation as ISO-date JSON.
 * On back or the home button, prepareActivityResult picks the result code and attaches
 * RESULT_COMMENTS when there are comments.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.gui.fragments.CommentsFragment;
import com.quaritra.compliance.androidv17.gui.utils.Activities;
import com.quaritra.compliance.androidv17.gui.utils.Fragments;
import com.quaritra.compliance.androidv17.interfaces.UniversalComment;
import com.quaritra.compliance.androidv17.json.CMOGsonBuilder;
import com.quaritra.compliance.androidv17.json.entities.SerializableComment;
import com.quaritra.compliance.androidv17.json.mappers.CommentsMapper;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CommentsActivity extends FragmentActivity {
    public static final String EXTRA_ACTION_ID =
            "com.quaritra.compliance.androidv17.intent.extra.ACTION_ID";
    public static final String EXTRA_FINDING_ID =
            "com.quaritra.compliance.androidv17.intent.extra.FINDING_ID";
    public static final String EXTRA_ADD_COMMENT_ALLOWED =
            "com.quaritra.compliance.androidv17.intent.extra.EXTRA_ADD_COMMENT_ALLOWED";
    public static final String RESULT_COMMENTS =
            "com.quaritra.compliance.androidv17.intent.extra.RESULT_COMMENTS";
    public static final String EXTRA_PUT_ADDED_COMMENTS_TO_INTENT =
            "com.quaritra.compliance.androidv17.intent.extra.EXTRA_PUT_ADDED_COMMENTS_TO_INTENT";
    public static final String EXTRA_COMMENTS_LIMIT =
            "com.quaritra.compliance.androidv17.intent.extra.EXTRA_COMMENTS_LIMIT";
    private static final String STATE_IS_COMMENT_ADDED = "isCommentAdded";
    private static final String STATE_ADDED_COMMENTS = "addedComments";
    /**
     * Null until the first addComment call, so every reader checks for both null and empty.
     */
    public List<UniversalComment> addedComments;
    /**
     * Set by code outside this class and kept over a recreation; prepareActivityResult uses it to
     * choose between RESULT_OK and RESULT_CANCELED.
     */
    public boolean isCommentAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen (after a rotation) takes back the flag and the comments it has not
        // returned yet, in the JSON that getCommentsJson wrote.
        if (savedInstanceState != null) {
            isCommentAdded = savedInstanceState.getBoolean(STATE_IS_COMMENT_ADDED);
            String json = savedInstanceState.getString(STATE_ADDED_COMMENTS);
            if (json != null) {
                // The anonymous TypeToken subclass keeps the element type, so Gson builds
                // SerializableComment objects rather than generic maps; the builder settings match
                // getCommentsJson, so the ISO dates it wrote parse back.
                Type type = new TypeToken<List<SerializableComment>>(){}.getType();
                List<SerializableComment> serComments = new CMOGsonBuilder()
                        .setDateType(CMOGsonBuilder.DateSerializerTypes.ISO)
                        .build()
                        .fromJson(json, type);
                // Each restored comment goes through addComment, which creates the list lazily, so
                // the list is filled before the fragment is created below.
                for (SerializableComment serComment : serComments) {
                    addComment(CommentsMapper.map(serComment));
                }
            }
        }
        setContentView(R.layout.activity_comments);
        CommentsFragment commentsFragment =
                CommentsFragment.createInstance(fillBundle(), this);
        Fragments.replace(getSupportFragmentManager(), R.id.container,
                commentsFragment, "CommentsFragment");
        Activities.showHome(this);
    }

    /**
     * Maps intent extras to the argument keys the fragment reads. A non-empty action id wins;
     * otherwise "findingId" is put even if that extra is absent, so it can be null.
     */
    private Bundle fillBundle() {
        Intent intent = getIntent();
        String actionId = intent.getStringExtra(EXTRA_ACTION_ID);
        boolean isAddCommentAllowed = intent.getBooleanExtra(EXTRA_ADD_COMMENT_ALLOWED, false);
        Bundle bundle = new Bundle();
        if(!Strings.isNullOrEmpty(actionId)) {
            bundle.putString("actionId", actionId);
        } else {
            bundle.putString("findingId", intent.getStringExtra(EXTRA_FINDING_ID));
        }
        bundle.putBoolean("isAddCommentAllowed", isAddCommentAllowed);
        // Builder always writes this extra, so intents built there always carry the key; the true
        // default matters only when the extra holds no boolean.
        if(intent.hasExtra(EXTRA_PUT_ADDED_COMMENTS_TO_INTENT)) {
            bundle.putBoolean("avoidSaveAddedComments",
                    intent.getBooleanExtra(EXTRA_PUT_ADDED_COMMENTS_TO_INTENT, true));
        }
        // Builder writes the limit only when it is above zero, e.g. setCommentsLimit(3) gives
        // commentsLimit 3, while 0 leaves the key out.
        if(intent.hasExtra(EXTRA_COMMENTS_LIMIT)) {
            bundle.putInt("commentsLimit",
                    intent.getIntExtra(EXTRA_COMMENTS_LIMIT, -1));
        }
        return bundle;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_IS_COMMENT_ADDED, isCommentAdded);
        // The guard is required because getCommentsJson throws on a null or empty list.
        if (addedComments != null && !addedComments.isEmpty()) {
            outState.putString(STATE_ADDED_COMMENTS, getCommentsJson());
        }
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super finishes the activity, or the caller would not
        // receive it.
        prepareActivityResult();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                prepareActivityResult();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Three outcomes: flag set with comments gives RESULT_OK plus the JSON; flag set without
     * comments gives RESULT_OK with no data; flag unset gives RESULT_CANCELED even if comments
     * were collected.
     */
    private void prepareActivityResult() {
        if(isCommentAdded && addedComments != null && !addedComments.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra(RESULT_COMMENTS, getCommentsJson());
            setResult(RESULT_OK, intent);
        } else if (isCommentAdded){
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Throws NullPointerException on a null or empty list, so callers test first. Each
     * UniversalComment is mapped to a SerializableComment, and the list is written with ISO dates,
     * the format onCreate reads back.
     */
    public String getCommentsJson() {
        if(addedComments == null || addedComments.isEmpty()) {
            throw new NullPointerException("need comments to serialize");
        }
        List<SerializableComment> serComments = new ArrayList<>();
        for(UniversalComment comment : addedComments) {
            serComments.add(CommentsMapper.map(comment));
        }
        Type type = new TypeToken<List<SerializableComment>>(){}.getType();
        Gson gson = new CMOGsonBuilder()
                .setDateType(CMOGsonBuilder.DateSerializerTypes.ISO)
                .build();
        return gson.toJson(serComments, type);
    }

    public void addComment(UniversalComment comment) {
        if(addedComments == null) {
            addedComments = new ArrayList<>();
        }
        addedComments.add(comment);
    }

    public static class Builder {
        private String actionId;
        private String findingId;
        /**
         * Boxed so that null means "never set", which checkFields rejects; it is unboxed safely
         * only after that check.
         */
        private Boolean canAddComment;
        private boolean putCommentsToIntent = false;
        private Context context;
        private Fragment fragment;
        private int commentsLimit;

        /**
         * The context is stored before checkFields, so the context check fails only when the
         * passed context is null and no fragment was set.
         */
        public Intent buildIntent(Context context) {
            this.context = context;
            checkFields();
            Intent intent = new Intent(this.context, CommentsActivity.class);
            // checkFields has already refused both ids at once, so exactly one branch runs.
            if(actionId != null) {
                intent.putExtra(EXTRA_ACTION_ID, actionId);
            } else if(findingId != null) {
                intent.putExtra(EXTRA_FINDING_ID, findingId);
            }
            intent.putExtra(EXTRA_ADD_COMMENT_ALLOWED, canAddComment);
            intent.putExtra(EXTRA_PUT_ADDED_COMMENTS_TO_INTENT, putCommentsToIntent);
            if(commentsLimit > 0) {
                intent.putExtra(EXTRA_COMMENTS_LIMIT, commentsLimit);
            }
            return intent;
        }

        /**
         * Checks run in order and the first failure throws: context, then the add flag, then a
         * missing id, then both ids.
         */
        private void checkFields() {
            if(context == null && fragment == null) {
                throw new NullPointerException("need context");
            }
            if(canAddComment == null) {
                throw new NullPointerException("need to specify if user can add comment");
            }
            if(actionId == null && findingId == null) {
                throw new NullPointerException("need to specify action or finding id for comments");
            }
            if(actionId != null && findingId != null) {
                throw new IllegalStateException("actionId and findingId specified. Need only one of them");
            }
        }

        public Builder setCanAddComment(boolean canAddComment) {
            this.canAddComment = canAddComment;
            return this;
        }

        public Builder setActionId(String actionId) {
            this.actionId = actionId;
            return this;
        }

        public Builder setFindingId(String findingId) {
            this.findingId = findingId;
            return this;
        }

        public Builder setPutCommentsToIntent(boolean putCommentsToIntent) {
            this.putCommentsToIntent = putCommentsToIntent;
            return this;
        }

        public Builder setFragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        /**
         * Order matters: setCommentsLimit(0) followed by setCanAddComment(true) leaves adding
         * allowed, because the later setter overwrites the flag.
         */
        public Builder setCommentsLimit(int commentsLimit) {
            // a non-positive limit means no new comments may be added
            if(commentsLimit <= 0) {
                canAddComment = false;
            }
            this.commentsLimit = commentsLimit;
            return this;
        }
    }
}

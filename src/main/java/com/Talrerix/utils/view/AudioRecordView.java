/*
 * Inflates a message compose bar into a caller's FrameLayout and drives it. A text watcher swaps
 * the send and mic buttons. Pressing the mic shows a recording label in place of the text field,
 * and releasing it reports start, completion or cancel to the listener. initView must run first,
 * because every view field and setContainerView depend on it; the getters only hand out the
 * inflated views. setContainerView lays extra content over the inflated container.
 */
package com.Talrerix.utils.view;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.Talrerix.R;

public class AudioRecordView {

    public interface RecordingListener {
        void onRecordingStarted();

        void onRecordingCompleted();

        void onRecordingCanceled();

        void onRecordingLocked();
    }

    /**
     * A release less than 1000 ms after the press counts as a cancel. A press at 5000 and a
     * release at 5600 gives 600, which is a cancel; a release at 6200 gives a completion.
     */
    private static final long MIN_RECORD_MS = 1000;
    private FrameLayout layoutContainer;
    private EditText messageView;
    private View reply_layout, cancelButton, attachmentView, sendView, micView;
    private ImageView imageQuote, emojiView;
    private TextView txtQuotedMsg, txtQuotedUsername, txtRecording;
    private RecordingListener recordingListener;
    /**
     * elapsedRealtime at the last ACTION_DOWN, read only on release.
     */
    private long recordStart;

    @SuppressLint("ClickableViewAccessibility")
    public void initView(FrameLayout container) {
        // With attachToRoot set to true, inflate returns the container itself, so the lookups
        // below search the container.
        View root = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_audio_record_view, container, true);
        layoutContainer = root.findViewById(R.id.layoutContainer);
        messageView = root.findViewById(R.id.etMessage);
        reply_layout = root.findViewById(R.id.reply_layout);
        cancelButton = root.findViewById(R.id.cancelButton);
        attachmentView = root.findViewById(R.id.ivAttachment);
        sendView = root.findViewById(R.id.ivSend);
        micView = root.findViewById(R.id.ivMic);
        emojiView = root.findViewById(R.id.ivEmoji);
        imageQuote = root.findViewById(R.id.imageQuote);
        txtQuotedMsg = root.findViewById(R.id.txtQuotedMsg);
        txtQuotedUsername = root.findViewById(R.id.txtQuotedUsername);
        txtRecording = root.findViewById(R.id.txtRecording);
        messageView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that is only whitespace counts as empty, so the mic stays visible and send
                // stays hidden.
                boolean typed = s.toString().trim().length() > 0;
                sendView.setVisibility(typed ? View.VISIBLE : View.GONE);
                micView.setVisibility(typed ? View.GONE : View.VISIBLE);
            }
        });
        micView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // elapsedRealtime does not follow wall-clock changes, so changing the clock during
                // the hold does not skew the measured duration.
                recordStart = SystemClock.elapsedRealtime();
                showRecording(true);
                if (recordingListener != null) recordingListener.onRecordingStarted();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                showRecording(false);
                boolean tooShort = SystemClock.elapsedRealtime() - recordStart < MIN_RECORD_MS;
                if (recordingListener == null) return true;
                // ACTION_CANCEL, which is sent when a parent takes over the gesture, cancels no
                // matter how long the hold lasted.
                if (tooShort || event.getAction() == MotionEvent.ACTION_CANCEL) recordingListener.onRecordingCanceled();
                else recordingListener.onRecordingCompleted();
            }
            // Consuming ACTION_DOWN is what makes the view receive the later ACTION_UP or
            // ACTION_CANCEL. Because every event is consumed here, the mic's own click handling
            // never sees them.
            return true;
        });
    }

    private void showRecording(boolean recording) {
        txtRecording.setVisibility(recording ? View.VISIBLE : View.GONE);
        messageView.setVisibility(recording ? View.GONE : View.VISIBLE);
    }

    public View setContainerView(int layoutRes) {
        // Inflated without attaching so it can be added at match_parent size. As the newest child
        // of the FrameLayout, it is drawn above the earlier children.
        View view = LayoutInflater.from(layoutContainer.getContext()).inflate(layoutRes, layoutContainer, false);
        layoutContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void setRecordingListener(RecordingListener recordingListener) {
        this.recordingListener = recordingListener;
    }

    public EditText getMessageView() {
        return messageView;
    }

    public View getReply_layout() {
        return reply_layout;
    }

    public View getCancelButton() {
        return cancelButton;
    }

    public View getAttachmentView() {
        return attachmentView;
    }

    public View getSendView() {
        return sendView;
    }

    public TextView getTxtQuotedMsg() {
        return txtQuotedMsg;
    }

    public TextView getTxtQuotedUsername() {
        return txtQuotedUsername;
    }

    public ImageView getImageQuote() {
        return imageQuote;
    }

    public View getEmojiView() {
        return emojiView;
    }
}

/*
 * Shows a frameless dialog that rings for an alarm. onCreate reads an id from the arguments and
 * prepares the alarm sound. When the view is built, the dialog shakes the bell image, starts a
 * repeating vibration and plays the sound, restarting it each time it ends. Tapping the image
 * stops and releases the player, cancels the vibration and dismisses the dialog. onDestroy
 * releases the player and cancels the vibration again, for the other ways the dialog can close.
 * show() is the entry point, and it packs the id under the same key that onCreate reads back.
 */
package com.norvania.gamealarm.main;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.norvania.gamealarm.R;

public class RingDialogFragment extends DialogFragment {

    /**
     * Shared by show() and onCreate; if only one side changes, getInt finds no key and id stays 0.
     */
    private static final String BUNDLE_NAME_ID = "BUNDLE_NAME_ID";

    MediaPlayer mPlayer;
    int id;

    public static RingDialogFragment instantiate(Context context, Bundle args) {
        // Builds the fragment by class name and attaches args before returning it, which the
        // framework can repeat when it recreates the fragment.
        return (RingDialogFragment) Fragment.instantiate(context, RingDialogFragment.class.getName(), args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame is drawn, and the app's dialog style serves as the theme.
        setStyle(STYLE_NO_FRAME, R.style.dialog_style);
        Bundle args = getArguments();
        if(args != null) {
            this.id = args.getInt(BUNDLE_NAME_ID);
        }
        // The player is created once per fragment instance. onCreateView starts it, and the tap
        // listener or onDestroy releases it.
        mPlayer = MediaPlayer.create(getActivity(), R.raw.alarm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ring_layout, container, false);

        ImageView ringImageView = (ImageView) view.findViewById(R.id.ring);
        ringImageView.setOnClickListener(createCancelRingClickListener());
        Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        ringImageView.setAnimation(shakeAnimation);
        // setAnimation only attaches the animation to the image; startNow begins it at once.
        shakeAnimation.startNow();
        startVibrator(getActivity());

        // The listener is set before start, so the first playthrough already loops.
        mPlayer.setOnCompletionListener(createPlayCompletionListener());
        mPlayer.start();

        return view;
    }

    private MediaPlayer.OnCompletionListener createPlayCompletionListener() {
        return new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // loop the ringtone until the user dismisses it
                mp.start();
            }
        };
    }

    private View.OnClickListener createCancelRingClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayer.stop();
                mPlayer.release();
                cancelVibrator(v.getContext());
                dismiss();
            }
        };
    }

    /**
     * The dialog may also close by the back key or with its activity; release() is safe after the
     * tap listener's.
     */
    @Override
    public void onDestroy() {
        mPlayer.release();
        cancelVibrator(getActivity());
        super.onDestroy();
    }

    private void startVibrator(Context context) {
        // Alternating off and on times in milliseconds: wait 1000, vibrate 2000, pause 3000,
        // vibrate 100.
        final long[] pattern = { 1000, 2000, 3000, 100 };
        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        // Repeat index 3 keeps the pattern going from its fourth entry until cancelVibrator calls
        // cancel().
        vibrator.vibrate(pattern, 3);
    }

    private void cancelVibrator(Context context) {
        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
    }

    public static void show(Context context, FragmentManager manager, int id) {
        Bundle args = new Bundle();
        args.putInt(BUNDLE_NAME_ID, id);
        RingDialogFragment fragment = instantiate(context, args);
        // The fixed tag lets the FragmentManager look this dialog up again.
        fragment.show(manager, "tag_ring_dialog");
    }

}

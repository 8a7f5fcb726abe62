package com.syrira.askmd.activities.questionnaire;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * SurfaceView whose drawing runs on a HoneycombThread. The thread is created on the first
 * surfaceChanged after the surface appears, and is stopped and joined in surfaceDestroyed.
 */
public class HoneycombView extends SurfaceView implements SurfaceHolder.Callback {
    private final SurfaceHolder _holder;
    private HoneycombThread _honeycombThread;

    /**
     * Initializes a new <code>HoneycombView</code> instance for the specified context.
     *
     * @param context the reference to the current <see cref="Context" />.
     */
    public HoneycombView (Context context) {
        super(context);

        // get the surface holder and attach to its callbacks
        _holder = this.getHolder();
        _holder.addCallback(this);
    }

    /**
     * Initializes a new <code>HoneycombView</code> instance.
     *
     * @param context the reference to the current <see cref="Context" />.
     * @param attrs the reference to the view attributes from the <see cref="AttributeSet" />.
     */
    public HoneycombView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // get the surface holder and attach to its callbacks
        _holder = this.getHolder();
        _holder.addCallback(this);
    }

    /**
     * Initializes a new <code>HoneycombView</code> instance.
     *
     * @param context the reference to the current <see cref="Context" />.
     * @param attrs the reference to the view attributes from the <see cref="AttributeSet" />.
     * @param defStyle the relative identifier for the view style.
     */
    public HoneycombView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // get the surface holder and attach to its callbacks
        _holder = this.getHolder();
        _holder.addCallback(this);
    }

    @Override
    protected void finalize() throws Throwable {
        // This only signals the thread to stop. It does not wait for it to end.
        if (_honeycombThread != null) {
            _honeycombThread.setRunning(false);
        }

        super.finalize();
    }

    /**
     * No thread is started here. Any previous one is stopped and dropped, so the following
     * surfaceChanged sees null and starts a fresh thread with the real size.
     */
    public void surfaceCreated (SurfaceHolder holder) {
        // handle existing threads
        if (_honeycombThread != null) {
            // end the thread
            _honeycombThread.setRunning(false);
        }

        // clear the honeycomb thread
        _honeycombThread = null;
    }

    /**
     * Only the first change after creation starts a thread. Later size changes find a thread
     * already there and are ignored.
     */
    public void surfaceChanged (SurfaceHolder holder, int format, int width, int height) {
        // create the honeycomb thread if it doesn't exist
        if (_honeycombThread == null) {
            // create the honeycomb thread
            _honeycombThread = new HoneycombThread(holder);
            // Running is set and the size passed before start(), so the thread begins with both in
            // place.
            _honeycombThread.setRunning(true);

            // change the surface size and start the honeycomb thread
            _honeycombThread.setSurfaceSize(width, height);
            _honeycombThread.start();
        }
    }

    public void surfaceDestroyed (SurfaceHolder holder) {
        // handle existing threads
        if (_honeycombThread != null) {
            // stop the honeycomb thread executing
            _honeycombThread.setRunning(false);

            // while we've got an active thread
            boolean retry = true;
            // The join is retried after each interruption, so this callback never returns before
            // the thread has ended.
            while (retry) {
                // stop the thread and wait for it to complete
                try {
                    // attempt join the thread back into the main thread
                    _honeycombThread.join();
                    retry = false;
                } catch (InterruptedException ignored) {
                    //TODO: gracefully handle this
                }
            }
        }
    }

    /**
     * Null before the first surfaceChanged and after surfaceCreated. After surfaceDestroyed it
     * still returns the ended thread.
     */
    public Thread getThread() {
        return _honeycombThread;
    }
}

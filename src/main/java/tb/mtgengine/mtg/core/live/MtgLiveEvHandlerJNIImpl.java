/*
 * Forwards each live event to a wrapped IMtgLiveEvHandler on the Android main thread. A call made
 * on the main looper is delivered at once. A call from any other thread is queued through _post on
 * a Handler bound to the main looper. Every callback first drops the event when the wrapped
 * handler is null. destroyRes empties the queue and clears both references, and after that every
 * event is ignored.
 */
package tb.mtgengine.mtg.core.live;

import android.os.Handler;
import android.os.Looper;

import tb.mtgengine.mtg.IMtgLiveEvHandler;

public final class MtgLiveEvHandlerJNIImpl implements
        IMtgLiveEvHandlerJNI {
    public MtgLiveEvHandlerJNIImpl(IMtgLiveEvHandler mMtgLiveEvHandler) {
        this.mMtgLiveEvHandler = mMtgLiveEvHandler;
    }
    /**
     * Target of every forwarded event. Once destroyRes sets it to null, each callback becomes a
     * no-op.
     */
    IMtgLiveEvHandler mMtgLiveEvHandler;

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread raised
     * the event.
     */
    Handler mMainHandler = new Handler(
            Looper.getMainLooper());

    /**
     * Passing a null token removes every pending callback and message, so events that were queued
     * but not yet run are discarded, not delivered. Both references are then cleared so later
     * events are ignored.
     */
    public final void destroyRes() {
        mMainHandler.removeCallbacksAndMessages(null);
        mMainHandler = null;
        mMtgLiveEvHandler = null;
    }

    @Override
    public final void onLiveConnecting() {
        // Drops events that arrive after destroyRes.
        if ( null == mMtgLiveEvHandler ) {
            return;
        }
        // On the main thread the listener runs synchronously within the caller's call. From other
        // threads it runs later, in posting order.
        if ( _isMainThread() ) {
            mMtgLiveEvHandler.onLiveConnecting( );
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    // The field is read again here at run time. The wrapper in _post has checked
                    // it for null just before.
                    mMtgLiveEvHandler.onLiveConnecting( );
                }
            });
        }
    }

    @Override
    public final void onLiveStart() {
        if ( null == mMtgLiveEvHandler ) {
            return;
        }
        if ( _isMainThread() ) {
            mMtgLiveEvHandler.onLiveStart( );
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgLiveEvHandler.onLiveStart( );
                }
            });
        }
    }

    @Override
    public final void onLiveStop() {
        if ( null == mMtgLiveEvHandler ) {
            return;
        }
        if ( _isMainThread() ) {
            mMtgLiveEvHandler.onLiveStop( );
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgLiveEvHandler.onLiveStop( );
                }
            });
        }
    }

    @Override
    public  final void onLiveProfile(final String profile) {
        if ( null == mMtgLiveEvHandler ) {
            return;
        }
        if ( _isMainThread() ) {
            mMtgLiveEvHandler.onLiveProfile( profile );
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgLiveEvHandler.onLiveProfile( profile );
                }
            });
        }
    }

    @Override
    public final void onLiveLayoutType(final int layout_type) {
        if ( null == mMtgLiveEvHandler ) {
            return;
        }
        if ( _isMainThread() ) {
            mMtgLiveEvHandler.onLiveLayoutType( layout_type );
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgLiveEvHandler.onLiveLayoutType( layout_type );
                }
            });
        }
    }

    @Override
    public final void onLiveLayoutInfo(final String layout_info) {
        if ( null == mMtgLiveEvHandler ) {
            return;
        }
        if ( _isMainThread() ) {
            mMtgLiveEvHandler.onLiveLayoutInfo( layout_info );
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgLiveEvHandler.onLiveLayoutInfo( layout_info );
                }
            });
        }
    }

    @Override
    public final void onLiveWarning(final int warning){
            if ( null == mMtgLiveEvHandler ){
                return;
            }
            if( _isMainThread() ){
                // Same dispatch as the other callbacks; the warning code is passed through
                // unchanged.
                mMtgLiveEvHandler.onLiveWarning( warning );
            }else{
                _post( new Runnable() {
                    @Override
                    public void run() {
                        mMtgLiveEvHandler.onLiveWarning( warning );
                    }
                } );
            }
        }

    /**
     * Looper.myLooper returns null on a thread without a looper, so such threads count as non-main
     * and their events are posted.
     */
    private final boolean _isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Posts through the main handler read once; after destroyRes has cleared it, nothing is posted.
     * The task runs only if mMtgLiveEvHandler is still set then, as destroyRes may have cleared it since.
     */
    private void _post(final Runnable runnable) {
        // Reads the field once into a local, so a destroyRes between the null check and post
        // cannot cause a null dereference here.
        Handler handler = mMainHandler;
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null == mMtgLiveEvHandler) return;
                    runnable.run();
                }
            });
        }
    }



}

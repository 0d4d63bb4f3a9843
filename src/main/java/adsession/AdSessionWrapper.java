/*
 * Wraps one AdSessionImpl so that start and finish also dispatch events. createWrapper validates
 * the session and registers the wrapper with the session's event registry. start and finish then
 * run their checks before dispatching.
 */
package adsession;

public final class AdSessionWrapper {

    private final AdSessionImpl session;

    private AdSessionWrapper(AdSessionImpl session) {
        this.session = session;
    }

    public static AdSessionWrapper createWrapper(AdSession adSession)
    {
        // A null reference casts without error, so the null check below still reports it. Any
        // other AdSession subtype throws ClassCastException before any check runs.
        AdSessionImpl tmp = (AdSessionImpl) adSession;
        validation.Checks.checkNotNull(adSession, "AdSession is null");
        validation.Checks.checkNoWrapper(tmp);
        validation.Checks.checkOpen(tmp);
        AdSessionWrapper wrapper = new AdSessionWrapper(tmp);
        // Storing the wrapper in the registry gives the session a wrapper, which is what
        // checkNoWrapper tests on a later call.
        tmp.getEventRegistry().setWrapper(wrapper);
        return wrapper;
    }

    public void start() {
        validation.Checks.checkOpen(session);
        validation.Checks.checkEventAllowed(session);

        // An exception from start is swallowed here. The isStarted re-check below then decides
        // whether anything is dispatched.
        if (!session.isStarted()) {
            try {
                session.start();
            } catch (Exception e) {
            }
        }
        // The started event is dispatched when the session was already started or has just
        // started. It is skipped when start failed without marking the session started.
        if (session.isStarted()) {
            session.dispatchStarted();
        }
    }

    public void finish() {
        validation.Checks.checkCanFinish(session);
        validation.Checks.checkEventAllowed(session);
        session.dispatchFinished();
    }
}

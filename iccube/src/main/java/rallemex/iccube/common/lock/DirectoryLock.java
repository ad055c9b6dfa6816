/*
 * Common base for directory locks; role is a label the exclusive subclass puts in its log
 * messages.
 */
package rallemex.iccube.common.lock;

public abstract class DirectoryLock
{
    public static final String LOCK = ".lock";

    protected final String role;

    protected DirectoryLock(final String role)
    {
        this.role = role;
    }

    public abstract void acquire() throws DirectoryLockException;

    public abstract void release() throws DirectoryLockException;
}

/*
 * Base for runtime errors that DbExceptionHandler answers by deleting the database.
 */
package app.dbcache;

public abstract class DbRuntimeException
        extends RuntimeException
{
    public DbRuntimeException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }
}

package com.velteno.libterms.utils;

/**
 * Facade for Android logging service which provides a switch to
 * turn log entries on or off.
 * 
 * The tag must be set in the <b>calling</b> Java class as a constant declared
 * in the calling class. In addition each log must specify the log level at which
 * the logging call will occur.
 * 
 * Example:
 * <code>
 * 
 * public class MyDbgClass
 * {
 *    private static final String logTag = MyDbgClass.class.getSimpleName();
 *    public void method()
 *    {
 *       TermsLog.d( logTag, "Calling d with log tag: " + logTag );
 *    } 
 * }
 * 
 * </code>
 * This class is a facade for the standard logging functionality
 * provided by Android and can prefix messages with the current thread and
 * allows log messages to be suppressed by the caller.
 */
public class TermsLog
{

    /**
     * Standard tag for all log statements generated within this library
     */
    public static final String LOG_TAG = "Terms";

    /**
     * Hidden constructor to make this class non-instantiable
     */
    private TermsLog()
    {
    }

    /**
     * Fallback for when android.util.Log throws, such as the "Stub!" RuntimeException of the plain
     * android.jar in local JVM tests. It always returns 0, so the byte count is lost.
     */
    private static int printToStdout( final String msg )
    {
        System.out.println( msg );
        return 0;
    }

    /**
     * This log function displays the log method of the Android logging
     * system at the D (debug) log level
     *
     * @param tag The tag for the calling class. It is essential that this is correctly
     *            set otherwise the log messages may be hard to find.
     * @param msg The message to be logged. 
     * @return The number of bytes written
     */
    public static int d( final String tag, final String msg )
    {
        // Debug is off by default: this passes enable=false, so nothing is logged and 0 is
        // returned. Call d(tag, msg, true) to emit.
        return d( tag, msg, false, false );
    }

    /**
     * This log function displays the log method of the Android logging
     * system at the D (debug) log level
     *
     * @param tag The tag for the calling class. It is essential that this is correctly
     *            set otherwise the log messages may be hard to find.
     * @param msg The message to be logged.
     * @param enable Can be set true if the user wants to display a log message otherwise false.
     * @return The number of bytes written
     */
    public static int d( final String tag, final String msg, final boolean enable )
    {
       // Passes enable through with no thread prefix.
       return d( tag, msg, enable, false );
    }


    /**
     * This log function displays the log method of the Android logging
     * system at the D (debug) log level
     *
     * @param tag The tag for the calling class. It is essential that this is correctly
     *            set otherwise the log messages may be hard to find.
     * @param msg The message to be logged. 
     * @param enable Can be set true if the user wants to display a log message otherwise false.
     * @param flagThreadId Indicates whether the textual representation of the current thread should be prefixed on the message
     * @return The number of bytes written
     */
    public static int d( final String tag, final String msg, final boolean enable, final boolean flagThreadId )
    {
		String m = msg;
        int retValue = 0;

        // A disabled call returns 0, as does the stdout fallback, so a 0 result cannot tell them
        // apart.
        if( enable )
        {
			if( flagThreadId )
			{
                final Thread ct = Thread.currentThread();
				// Prefixes the thread's toString, such as "Thread[main,5,main] msg", which helps
				// separate interleaved logs from several threads.
				m = ct.toString() + " " + msg;
			}
			try
			{
				retValue = android.util.Log.d( tag, m );
			}
			catch( final RuntimeException err )
			{
				retValue = printToStdout( m );
			}
		}
        return retValue;
    }

    /**
     * This log function displays the log method of the Android logging
     * system at the E (error) log level
     *
     * @param tag The tag for the calling class. It is essential that this is correctly
     *            set otherwise the log messages may be hard to find.
     * @param msg The message to be logged. 
     * @return The number of bytes written
     */
    public static int e( final String tag, final String msg )
    {
       // Unlike d, i and v, errors are on by default: this passes enable=true.
       return e( tag, msg, true, false );
    }

    /**
     * This log function displays the log method of the Android logging
     * system at the E (error) log level
     *
     * @param tag The tag for the calling class. It is essential that this is correctly
     *            set otherwise the log messages may be hard to find.
     * @param msg The message to be logged. 
     * @param enable Can be set true if the user wants to display a log message otherwise false.
     * @return The number of bytes written
     */
    public static int e( final String tag, final String msg, final boolean enable )
    {
       return e( tag, msg, enable, false );
    }


    /**
     * This log function displays the log method of the Android logging
     * system at the E (error) log level
     *
     * @param tag The tag for the calling class. It is essential that this is correctly
     *            set otherwise the log messages may be hard to find.
     * @param msg The message to be logged.
     * @param enable Can be set true if the user wants to display a log message otherwise false.
     * @param flagThreadId Indicates whether the textual representation of the current thread should be prefixed on the message
     * @return The number of bytes written
     */
    public static int e( final String tag, final String msg, final boolean enable, final boolean flagThreadId )
    {
		String m = msg;
        int retValue = 0;

        if( enable )
        {
			if( flagThreadId )
			{
                final Thread ct = Thread.currentThread();
				m = ct.toString() + " " + msg;
			}
			try
			{
				retValue = android.util.Log.e( tag, m );
			}
			catch( final RuntimeException err )
			{
				retValue = printToStdout( m );
			}
		}
        return retValue;
    }

    /**
     * This log function displays the log method of the Android logging
     * system at the I (info) log level.
     *
     * @param tag The tag for the calling class. It is essential that this is correctly
     *            set otherwise the log messages may be hard to find.
     * @param msg The message to be logged. 
     * @return The number of bytes written
     */
    public static int i( final String tag, final String msg )
    {
       // Info is off by default: this passes enable=false, so nothing is logged.
       return i( tag, msg, false, false );
    }

    /**
     * This log function displays the log method of the Android logging
     * system at the I (info) log level.
     *
     * @param tag The tag for the calling class. It is essential that this is correctly
     *            set otherwise the log messages may be hard to find.
     * @param msg The message to be logged. 
     * @param enable Can be set true if the user wants to display a log message otherwise false.
     * @return The number of bytes written
     */
    public static int i( final String tag, final String msg, final boolean enable )
    {
       return i( tag, msg, enable, false );
    }



    /**
     * This log function displays the log method of the Android logging
     * system at the I (info) log level.
     *
     * @param tag The tag for the calling class. It is essential that this is correctly
     *            set otherwise the log messages may be hard to find.
     * @param msg The message to be logged.
     * @param enable Can be set true if the user wants to display a log message otherwise false.
     * @param flagThreadId Indicates whether the textual representation of the current thread should be prefixed on the message
     * @return The number of bytes written
     */
    public static int i( final String tag, final String msg, final boolean enable, final boolean flagThreadId )
    {
		// Same flow as d: enable gates output, the thread prefix is optional, and a
		// RuntimeException from Log falls back to stdout.
		String m = msg;
        int retValue = 0;

        if( enable )
        {
			if( flagThreadId )
			{
                final Thread ct = Thread.currentThread();
				m = ct.toString() + " " + msg;
			}
			try
			{
				retValue = android.util.Log.i( tag, m );
			}
			catch( final RuntimeException err )
			{
				retValue = printToStdout( m );
			}
		}
        return retValue;
    }

    /**
     * Always logs at info level. It has no enable switch and no thread prefix, unlike i, whose
     * short form logs nothing.
     */
    public static int publicAPI( final String tag, final String msg )
    {
       int retValue = 0;
       try
       {
          retValue = android.util.Log.i( tag, msg );
       }
       catch( final RuntimeException err )
       {
          retValue = printToStdout( msg );
       }
       return retValue;
    }

    /**
     * This log function displays the log method of the Android logging
     * system at the V (verbose) log level
     *
     * @param tag The tag for the calling class. It is essential that this is correctly
     *            set otherwise the log messages may be hard to find.
     * @param msg The message to be logged. 
     * @return The number of bytes written
     */
    public static int v( final String tag, final String msg )
    {
       // Verbose is off by default: this passes enable=false.
       return v( tag, msg, false, false );
    }

    /**
     * This log function displays the log method of the Android logging
     * system at the V (verbose) log level
     *
     * @param tag The tag for the calling class. It is essential that this is correctly
     *            set otherwise the log messages may be hard to find.
     * @param msg The message to be logged. 
     * @param enable Can be set true if the user wants to display a log message otherwise false.
     * @return The number of bytes written
     */
    public static int v( final String tag, final String msg, final boolean enable )
    {
       return v( tag, msg, enable, false );
    }


    /**
     * This log function displays the log method of the Android logging
     * system at the V (verbose) log level
     *
     * @param tag The tag for the calling class. It is essential that this is correctly
     *            set otherwise the log messages may be hard to find.
     * @param msg The message to be logged.
     * @param enable Can be set true if the user wants to display a log message otherwise false.
     * @param flagThreadId Indicates whether the textual representation of the current thread should be prefixed on the message
     * @return The number of bytes written
     */
    public static int v( final String tag, final String msg, final boolean enable, final boolean flagThreadId )
    {
		// Same flow as d, at verbose level.
		String m = msg;
        int retValue = 0;

        if( enable )
        {
			if( flagThreadId )
			{
                final Thread ct = Thread.currentThread();
				m = ct.toString() + " " + msg;
			}
			try
			{
				retValue = android.util.Log.v( tag, m );
			}
			catch( final RuntimeException err )
			{
				retValue = printToStdout( m );
			}
		}
        return retValue;
    }

    /**
     * This log function displays the log method of the Android logging
     * system at the W (warning) log level
     *
     * @param tag The tag for the calling class. It is essential that this is correctly
     *            set otherwise the log messages may be hard to find.
     * @param msg The message to be logged. 
     * @return The number of bytes written
     */
    public static int w( final String tag, final String msg )
    {
       // Warnings are on by default: this passes enable=true, like e.
       return w( tag, msg, true, false );
    }

    /**
     * This log function displays the log method of the Android logging
     * system at the W (warning) log level
     *
     * @param tag The tag for the calling class. It is essential that this is correctly
     *            set otherwise the log messages may be hard to find.
     * @param msg The message to be logged. 
     * @param enable Can be set true if the user wants to display a log message otherwise false.
     * @return The number of bytes written
     */
    public static int w( final String tag, final String msg, final boolean enable )
    {
       return w( tag, msg, enable, false );
    }

    /**
     * This log function displays the log method of the Android logging
     * system at the W (warning) log level
     *
     * @param tag The tag for the calling class. It is essential that this is correctly
     *            set otherwise the log messages may be hard to find.
     * @param msg The message to be logged.
     * @param enable Can be set true if the user wants to display a log message otherwise false.
     * @param flagThreadId Indicates whether the textual representation of the current thread should be prefixed on the message
     * @return The number of bytes written
     */
    public static int w( final String tag, final String msg, final boolean enable, final boolean flagThreadId )
    {
		// Same flow as d, at warning level.
		String m = msg;
        int retValue = 0;

        if( enable )
        {
			if( flagThreadId )
			{
                final Thread ct = Thread.currentThread();
				m = ct.toString() + " " + msg;
			}
			try
			{
				retValue = android.util.Log.w( tag, m );
			}
			catch( final RuntimeException err )
			{
				retValue = printToStdout( m );
			}
		}
        return retValue;
    }

}

/*
 * Serves as an uncaught-exception handler: it prints the full stack trace of a crash to standard
 * output, reads a set of device build fields, and then ends the process. The activity passed to
 * the constructor is stored in a final field.
 */
package com.velraren.exception;

import android.os.Build;
import android.os.Process;

import androidx.appcompat.app.AppCompatActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {


    private final AppCompatActivity myContext;
    private final String LINE_SEPARATOR = "\n";

    public ExceptionHandler(AppCompatActivity context) {
        myContext = context;
    }

    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        // printStackTrace writes through the PrintWriter into the StringWriter, so the whole
        // trace, causes included, becomes one string on the ":::ERROR:::" line.
        exception.printStackTrace(new PrintWriter(stackTrace));
        stackTrace.toString();
        System.out.println(":::ERROR:::" + stackTrace.toString());

        // Device information is read but not reported anywhere
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String model = Build.MODEL;
        String id = Build.ID;
        String product = Build.PRODUCT;
        String sdk = Build.VERSION.SDK;
        String release = Build.VERSION.RELEASE;
        String incremental = Build.VERSION.INCREMENTAL;


        // The process is killed right after printing, so no earlier handler is chained and the
        // thread never resumes; System.exit follows in case the kill has not yet taken effect.
        Process.killProcess(Process.myPid());
        System.exit(10);
    }
}

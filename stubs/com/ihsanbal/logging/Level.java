// Stand-in for LoggingInterceptor (com.ihsanbal.logging.Level):
// a small stand-in written from the app's calls, with only the members the app uses.
package com.ihsanbal.logging;

/** How much is logged: BASIC logs each request and response line with its headers and text body. */
public enum Level {
    BASIC
}

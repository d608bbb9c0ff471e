/* Stand-in for the MSA device-id SDK's native library (libmsaoaidsec.so), not the vendor's code.
 * com.fensatec.FNApplication loads it with System.loadLibrary("msaoaidsec"); the Java stand-in of
 * com.bun.miitmdid needs nothing from it, so it exports nothing. */
typedef int msaoaidsec_empty;

/* Stand-in for the MSA OAID SDK's native library libmsaoaidsec.so, which the app loads at start.
 * It holds nothing: the Java side of the SDK is stood in for under stubs/com/bun/miitmdid. */

// Stand-in for the gzuliyujiang OAID library's answer callback (com.github.gzuliyujiang.oaid.IGetter), not the library's code.
package com.github.gzuliyujiang.oaid;

public interface IGetter {
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception error);
}

// Stand-in for the TopOn ad SDK's download-confirm info (com.anythink.core.api.ATNetworkConfirmInfo), not the vendor's code.
package com.anythink.core.api;

public class ATNetworkConfirmInfo {
}

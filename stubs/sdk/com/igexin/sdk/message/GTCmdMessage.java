// Stand-in for the Getui push SDK's command result (com.igexin.sdk.message), not served.
package com.igexin.sdk.message;

public class GTCmdMessage {
}

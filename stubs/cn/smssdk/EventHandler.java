// Stand-in for the Mob SMS SDK's EventHandler (the SDK is not served by any registry): told by
// SMSSDK how an event ended.
package cn.smssdk;

public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}

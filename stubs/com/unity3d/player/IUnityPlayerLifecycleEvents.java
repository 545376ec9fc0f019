// Stand-in for the Unity engine's IUnityPlayerLifecycleEvents (com.unity3d.player): the listener a
// UnityPlayer is built with. The project only passes its activity as one, so it has no members here.
package com.unity3d.player;

/**
 * Unity's interface declares onUnityPlayerUnloaded and onUnityPlayerQuitted for implementers to
 * define, and this stub leaves both out.
 */
public interface IUnityPlayerLifecycleEvents {
}

// Stand-in for android-maps-extensions' ClusterOptionsProvider: in the real library it styles
// cluster markers; nothing is drawn here, so it has no members.
package com.androidmapsextensions;

public interface ClusterOptionsProvider {
}

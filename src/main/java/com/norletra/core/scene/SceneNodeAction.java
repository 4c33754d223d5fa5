package com.norletra.core.scene;

/**
 * Callback of a node, see SceneNode.setActionCallback.
 */
public interface SceneNodeAction {
	void notify(SceneNode node, int action);
}

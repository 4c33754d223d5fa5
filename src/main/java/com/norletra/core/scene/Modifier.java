package com.norletra.core.scene;

/**
 * Changes a node on each of its updates; see SceneNode.addModifier.
 */
public interface Modifier {
	int start();
	int stop();
	int update(SceneNode node);
}

package com.norletra.magichearts;

import com.norletra.core.scene.Scene;

/**
 * The particles of cleared fields. A particle leaves the scene when it has faded out.
 */
public class Particles extends Scene
{
	private static final int DEF_SMALL_PARTICLES_COUNT = 4;

	/**
	 * Style 0 sends a few small icons of the field type from x, y; styles 1 and 2 one spinning
	 * icon of it. Each starts after delay ms.
	 */
	public void addParticles(float x, float y, int fieldType, int particlesType, boolean dir, int delay)
	{
		if (particlesType == 0) {
			for (int i = 0; i < DEF_SMALL_PARTICLES_COUNT; i++) {
				addNode(new Particle(x, y, fieldType, delay));
			}
		} else {
			addNode(new Particle2(x, y, fieldType, dir, delay));
		}
	}
}

package com.norletra.core.scene;

/**
 * Moves a node from one position to another over the duration; the last update puts it exactly
 * on the target.
 */
public class ModifierPosition extends ModifierInterpolator
{
	private Vector3d mFrom;
	private Vector3d mTo;
	
	public ModifierPosition(AnimationType animType, Vector3d from, Vector3d to, long startTime, long duration)
	{
		super(animType, startTime, duration);
		mFrom = from;
		mTo = to;
	}
	
	@Override
	protected void onUpdate(SceneNode node)
	{
		node.setCoordsXY(interpolate(mFrom.x, mTo.x), interpolate(mFrom.y, mTo.y));
	}
}

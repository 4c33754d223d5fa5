package com.norletra.core.scene;

/**
 * Fades a node from one alpha to another over the duration; the last update sets exactly the
 * target alpha.
 */
public class ModifierAlpha extends ModifierInterpolator
{
	private int mFrom;
	private int mTo;
	
	public ModifierAlpha(AnimationType animType, int from, int to, long startTime, long duration)
	{
		super(animType, startTime, duration);
		mFrom = from;
		mTo = to;
	}
	
	@Override
	protected void onUpdate(SceneNode node)
	{
		node.setAlpha(Math.round(interpolate(mFrom, mTo)));
	}
}

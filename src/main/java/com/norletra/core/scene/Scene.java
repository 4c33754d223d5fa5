package com.norletra.core.scene;

import java.util.Iterator;
import java.util.Vector;

/**
 * A list of nodes updated and rendered together. A node that reports isFinished once updated
 * leaves the scene.
 */
public class Scene 
{
	protected Vector<SceneNode> mNodes = new Vector<SceneNode>();
	
	public void addNode(SceneNode node)
	{
		mNodes.add(node);
	}
	
	public int update()
	{
		Iterator<SceneNode> it = mNodes.iterator();
		while(it.hasNext())
		{
			SceneNode node = it.next();
			node.update();
			if(node.isFinished())
			{
				it.remove();
			}
		}
		return 0;
	}
	
	public int render()
	{
		for(SceneNode node : mNodes)
		{
			node.render();
		}
		return 0;
	}
	
	/**
	 * Number of nodes still in the scene.
	 */
	public int getSize()
	{
		return mNodes.size();
	}
	
	/**
	 * True when every node in the scene reports isDone, and for an empty scene.
	 */
	public boolean areNodesDone()
	{
		for(SceneNode node : mNodes)
		{
			if(!node.isDone())
			{
				return false;
			}
		}
		return true;
	}
}

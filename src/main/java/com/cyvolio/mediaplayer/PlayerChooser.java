package com.cyvolio.mediaplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses a player for a path: the alternatives are tried in the order they were added, and the
 * action of the first one whose rule holds for the path runs.
 */
public class PlayerChooser
{
	public interface PlayerAlternative
	{
		public boolean rule(String path);

		public void action();
	}

	private final String mPath;
	private final List<PlayerAlternative> mAlternatives = new ArrayList<PlayerAlternative>();

	public PlayerChooser(String path)
	{
		mPath = path;
	}

	public PlayerChooser addAlternative(PlayerAlternative alternative)
	{
		mAlternatives.add(alternative);
		// Returns this so alternatives can be chained.
		return this;
	}

	/**
	 * Only the first matching alternative acts; later ones are not asked. When none matches,
	 * nothing runs.
	 */
	public void decide()
	{
		for (PlayerAlternative alternative : mAlternatives)
		{
			if (alternative.rule(mPath))
			{
				alternative.action();
				return;
			}
		}
	}
}

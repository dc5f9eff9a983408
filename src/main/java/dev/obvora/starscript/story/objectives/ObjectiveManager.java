/*
 * Holds one shared objective title and list in static state. setObjectives replaces both, and
 * clearObjectives resets them to an empty title and list. getObjectives returns a copy, so callers
 * cannot change the stored list.
 */
package dev.obvora.starscript.story.objectives;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages current story objectives for display to players
 */
public class ObjectiveManager
{
	private static final List<String> currentObjectives = new ArrayList<>();
	private static String currentTitle = "";

	public static void setObjectives(String title, List<String> objectives)
	{
		currentTitle = title;
		currentObjectives.clear();
		currentObjectives.addAll(objectives);
	}

	public static void clearObjectives()
	{
		currentTitle = "";
		currentObjectives.clear();
	}

	public static List<String> getObjectives()
	{
		return new ArrayList<>(currentObjectives);
	}

	public static String getTitle()
	{
		return currentTitle;
	}

	public static boolean hasObjectives()
	{
		return !currentObjectives.isEmpty();
	}
}

package com.dalvenia.blockworld.game.datastructures.userinteraction.undo;

import com.dalvenia.blockworld.game.GameEngine;

import java.util.ArrayList;

/**
 * The last changes to the world, newest last. Only builder mode records changes, so undo is
 * only offered there.
 */
public class UndoManager
{
	/**
	 * When the 51st transaction is added, the oldest is dropped, so at most 50 steps can be
	 * undone.
	 */
	static final int maxTransactions = 50;

	final GameEngine gameEngine;
	final ArrayList<UndoTransaction> transactions = new ArrayList<UndoTransaction>();

	public UndoManager(GameEngine gameEngine)
	{
		this.gameEngine = gameEngine;
	}

	/** The transaction must be made before the world is changed. */
	public void add(UndoTransaction transaction)
	{
		transactions.add(transaction);
		if (transactions.size() > maxTransactions)
		{
			transactions.remove(0);
		}
	}

	public boolean canUndo()
	{
		return !transactions.isEmpty();
	}

	public void undo()
	{
		// Newest first. Call only when canUndo() is true: on an empty list remove(-1) throws. The
		// transaction leaves the list before its undo runs.
		transactions.remove(transactions.size() - 1).undo(gameEngine);
	}
}

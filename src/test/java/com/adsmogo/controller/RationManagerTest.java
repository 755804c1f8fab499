/*
 * Robolectric tests of RationManager.getNextRation. true asks for the pick after a start or a
 * success, false asks for the next one after a failure. Each test builds its own
 * AdsMogoConfigCenter, posts data to it and then builds the manager, so the only state they could
 * share is the static cache, which they do not touch.
 */
package com.adsmogo.controller;

import static org.junit.Assert.*;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15's rules: ad-first, weight, priority and click optimisation. */
@RunWith(RobolectricTestRunner.class)
public class RationManagerTest {
	static Ration ration(int type, int weight, int priority) {
		Ration ration = new Ration();
		ration.type = type;
		ration.weight = weight;
		ration.priority = priority;
		return ration;
	}

	/**
	 * The data is posted before the manager is built, in the same order AdsMogoLayout.start uses.
	 * In these tests adFirst -1 matches no ration type.
	 */
	static RationManager manager(int adFirst, int improveClick, Ration... rations) {
		AdsMogoConfigCenter center = new AdsMogoConfigCenter("app");
		Extra extra = new Extra();
		extra.adFirst = adFirst;
		extra.improveClick = improveClick;
		center.adsMogoConfigDataList.postConfigData(new AdsMogoConfigData(new ArrayList<Ration>(Arrays.asList(rations)), extra));
		return new RationManager(center);
	}

	@Test
	public void adFirstTypeGoesFirstAndAFailureMovesToAnotherType() {
		RationManager manager = manager(58, 0, ration(56, 10, 1), ration(58, 10, 2));
		// With adFirst 58 the first pick is type 58 even though its priority is 2. The failure
		// then moves on to type 56.
		assertEquals(58, manager.getNextRation(true).type);
		assertEquals(56, manager.getNextRation(false).type);
		// a failure before any success walks the priorities
		assertEquals(56, manager(58, 0, ration(56, 10, 1), ration(58, 10, 2)).getNextRation(false).type);
	}

	@Test
	public void weightNeverPicksARationOfWeightZero() {
		RationManager manager = manager(-1, 0, ration(1, 0, 1), ration(2, 10, 2));
		// Twenty picks make a lucky pass unlikely if the zero-weight ration could ever be drawn.
		for (int i = 0; i < 20; i++)
			assertEquals(2, manager.getNextRation(true).type);
	}

	@Test
	public void failuresWalkUpThePrioritiesSkippingTheWeightedPickUntilNoneIsLeft() {
		RationManager manager = manager(-1, 0, ration(1, 10, 1), ration(2, 0, 2), ration(3, 0, 3));
		// Only type 1 has weight. Each failure then steps to the next priority, and null follows
		// the last one.
		assertEquals(1, manager.getNextRation(true).type);
		assertEquals(2, manager.getNextRation(false).type);
		assertEquals(3, manager.getNextRation(false).type);
		assertNull(manager.getNextRation(false));
	}

	@Test
	public void clickOptimisationPutsTheLastSuccessfulTypeBehindItsSiblings() {
		RationManager plain = manager(-1, 0, ration(1, 0, 1), ration(2, 0, 2));
		// Without click optimisation, repeated successes keep picking type 1. With improveClick 1,
		// the second pick moves on to type 2.
		assertEquals(1, plain.getNextRation(true).type);
		assertEquals(1, plain.getNextRation(true).type);
		RationManager optimised = manager(-1, 1, ration(1, 0, 1), ration(2, 0, 2));
		assertEquals(1, optimised.getNextRation(true).type);
		assertEquals(2, optimised.getNextRation(true).type);
	}
}

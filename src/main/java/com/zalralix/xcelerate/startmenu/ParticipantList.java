/*
 * Keeps two Participants sets, required and optional, and stores each participant under a role.
 * addRequired and addOptional each remove the pair from the other set, so a pair is kept in at
 * most one of them. scatter and gather pass each set its own ICS prefix, ending in "required" or
 * "optional". clone builds a new list from clones of both sets.
 */
package com.zalralix.xcelerate.startmenu;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IParticipantList;
import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.workflow.Participants;

import java.io.Serializable;

/**
 * An implementation of {@link IParticipantList IParticipantList}.
 */
public class ParticipantList
	implements Serializable, IParticipantList
{
	private static final long serialVersionUID = -5274330670548603231L;
	private IParticipants required = null;
	private IParticipants optional = null;

	public ParticipantList() {
		// The constructor gives every list two empty sets of its own.
		required = new Participants();
		optional = new Participants();
	}

	public Object clone() {
		ParticipantList rval = new ParticipantList();

		// Each set is copied through its own clone, so the result does not hold the original set
		// objects.
		rval.required = (IParticipants)required.clone();
		rval.optional = (IParticipants)optional.clone();

		return rval;
	}

	public void scatter(ICS ics, String prefix)
	{
		// The same two suffixes are used by gather, so a scatter followed by a gather with the
		// same prefix reads back what was written.
		required.scatter(ics, prefix + "required");
		optional.scatter(ics, prefix + "optional");
	}

	public void gather(ICS ics, String prefix)
	{
		// Both sets are cleared before reading, so a partial ICS state cannot mix with old entries
		// here.
		required.clear();
		optional.clear();

		required.gather(ics, prefix + "required");
		optional.gather(ics, prefix + "optional");
	}

	public IParticipants getRequired() { return required; }
	public IParticipants getOptional() { return optional; }

    public void addRequired(String participant, String role) {
		// The Participants methods take the role first and the participant second, the reverse of
		// this method's parameter order.
		required.addParticipant(role, participant);
		optional.removeParticipant(role, participant);
	}

    public void addOptional(String participant, String role) {
		optional.addParticipant(role, participant);
		required.removeParticipant(role, participant);
	}

	/**
	 * Delete from the required and optional objects.
	 */
	public void delete(String participant, String role) {
		// The pair is removed from both sets, since callers may not know which one holds it.
		required.removeParticipant(role, participant);
		optional.removeParticipant(role, participant);
	}

	public void clear() {
		required.clear();
		optional.clear();
	}
}

package de.britero.easyclaim.validation;

import de.britero.easyclaim.EasyClaimConstants;

/**
 * Inherits all Allianz checks; only the prefix differs: AR instead of AS.
 */
public class AllSecurClaimNumberValidator extends AllianzClaimNumberValidator
{
	@Override
	protected String getPrefix()
	{
		return EasyClaimConstants.CLAIM_NUMBER_PREFIX;
	}
}

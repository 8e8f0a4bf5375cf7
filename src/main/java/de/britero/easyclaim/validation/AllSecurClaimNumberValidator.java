package de.britero.easyclaim.validation;

/**
 * Inherits all Allianz checks unchanged, including the AR prefix.
 */
public class AllSecurClaimNumberValidator extends AllianzClaimNumberValidator
{
}

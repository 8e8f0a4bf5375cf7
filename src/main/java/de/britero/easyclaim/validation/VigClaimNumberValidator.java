package de.britero.easyclaim.validation;

/**
 * No rule of its own: the base check applies.
 */
public class VigClaimNumberValidator extends BaseClaimNumberValidator
{
}

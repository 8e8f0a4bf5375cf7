package de.britero.easyclaim.text;

/**
 * No format of its own: behaves like the base watcher.
 */
public class WwClaimNumberTextWatcher extends BaseClaimNumberTextWatcher
{
}

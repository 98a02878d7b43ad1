package com.zalvidor.psx.capture.ui.dialog.incidentname;

/**
 * Simple class for bundling useful data from a background validation task.
 */
class IncidentNameValidityResult
{
    /**
     * True if the string passes general name validation.
     */
    final boolean isValidName;
    /**
     * True if there is already an incident with the specified string in the database.
     */
    final boolean existsInDatabase;
    /**
     * The string that was compared.
     */
    final String nameChecked;
    /**
     * Create data class.
     *
     * @param isValidName      True if the string passes general name validation.
     * @param existsInDatabase True if there is already an incident with the specified string in the database.
     * @param nameChecked      The string that was compared.
     */
    IncidentNameValidityResult(boolean isValidName, boolean existsInDatabase, String nameChecked)
    {
        this.isValidName = isValidName;
        this.existsInDatabase = existsInDatabase;
        // nameChecked is the trimmed entry the check ran on. The dialog compares it with its
        // current text to ignore stale results.
        this.nameChecked = nameChecked;
    }
}

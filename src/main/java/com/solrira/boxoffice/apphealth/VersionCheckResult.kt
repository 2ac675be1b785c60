/*
 * Pass or fail flags and update hints from a version check, each nullable so that a missing value
 * stays distinct from false.
 */
package com.solrira.boxoffice.apphealth

data class VersionCheckResult(
        val deviceCheck: Boolean?,
        val appCheck: Boolean?,
        var versionCheck: Boolean?,
        val brandCheck: Boolean?,
        var canUpdate: Boolean?,
        val mustUpdate: Boolean?
)

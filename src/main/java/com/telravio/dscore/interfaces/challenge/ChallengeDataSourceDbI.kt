/*
 * Declares an empty marker type for challenge storage; implementers have no members to provide.
 */
package com.telravio.dscore.interfaces.challenge

interface ChallengeDataSourceDbI

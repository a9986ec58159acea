/*
 * Signals a value that matched none of the expected branches.
 */
package fragments

class UnmatchedBranchException : RuntimeException()

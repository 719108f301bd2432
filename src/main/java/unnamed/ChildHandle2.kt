/*
 * Declares ChildHandle2 as a Job subtype that adds no members.
 */
package unnamed

interface ChildHandle2 : Job

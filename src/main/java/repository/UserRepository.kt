package repository

/**
 * The user's account data source, handed to the verification-code screen.
 */
class UserRepository

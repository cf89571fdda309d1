/*
 * Declares the profile write operations that take and return a profile DTO.
 */
package com.helpshift.account.dao;

public interface ProfileDAO {
    ProfileDTO insertProfile(ProfileDTO profileDTO);
    ProfileDTO insertOrUpdateProfile(ProfileDTO profileDTO);
}

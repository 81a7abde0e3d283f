package com.alnezo;

/** The admin's home: the users that it created. */
public class AdminActivity extends DistributorActivity {
}

package com.alnezo;

/** The master distributor's home: the users that it created. */
public class MasterDistributorActivity extends DistributorActivity {
}

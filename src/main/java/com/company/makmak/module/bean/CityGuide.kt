package com.company.makmak.module.bean

/**
 * Nothing reads its contents; Data only needs it to exist with a no-arg constructor.
 */
class CityGuide

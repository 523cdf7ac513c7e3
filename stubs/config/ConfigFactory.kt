// Stands for androidx.camera.core.impl.UseCaseConfigFactory.
package config

typealias ConfigFactory = androidx.camera.core.impl.UseCaseConfigFactory

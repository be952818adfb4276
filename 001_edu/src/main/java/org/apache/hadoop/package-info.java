/**
 * Attaches build metadata to the org.apache.hadoop package through HadoopVersionAnnotation.
 */
@HadoopVersionAnnotation(version = "0.20.2-cdh3u2", revision = "95a824e4005b2a94fe1c11f1ef9db4c672ba43cb", user = "jenkins", date = "Fri Oct 14 01:36:05 PDT 2011", url = "file:///var/lib/jenkins/workspace/CDH3u2-CentOS-Hadoop-Tarball/hadoop20/hadoop-0.20.2-cdh3u2", srcChecksum = "644e5db6c59d45bca96cec7f220dda51")
package org.apache.hadoop;
